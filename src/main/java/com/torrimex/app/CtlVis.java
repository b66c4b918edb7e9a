package com.torrimex.app;

// ============================================================ //
//   Sincroniza o visibility do overlay com o controller do      //
//   ExoPlayer (esconder junto com os botões)                    //
// ============================================================ //
public class CtlVis implements androidx.media3.ui.PlayerView.ControllerVisibilityListener {
    private android.view.View view;
    public CtlVis(android.view.View view) { this.view = view; }
    @Override public void onVisibilityChanged(int visibility) { view.setVisibility(visibility); }
}
