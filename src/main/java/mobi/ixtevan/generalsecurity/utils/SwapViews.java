/*
 * Runnable that hides view1, shows and focuses view2, then rotates view2 into place with a 500 ms
 * decelerating Flip3dAnimation.
 */
package mobi.ixtevan.generalsecurity.utils;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public final class SwapViews implements Runnable {
   View view1;
   View view2;
  
   public SwapViews( View image1, View image2 ) {
     view1 = image1;
     view2 = image2;
   }
  
   @Override
   public void run() {
    final float centerX = view1.getWidth() / 2.0f;
    final float centerY = view1.getHeight() / 2.0f;
    Flip3dAnimation rotation;

    view1.setVisibility(View.INVISIBLE);
    view2.setVisibility(View.VISIBLE);
    view2.requestFocus();

    // Rotates from -90 to 0 degrees around view1's centre, measured when the runnable runs.
    rotation = new Flip3dAnimation(-90.0f, 0.0f, centerX, centerY);
    rotation.setDuration(500);
    rotation.setFillAfter( true );
    rotation.setInterpolator( new DecelerateInterpolator() );

    view2.startAnimation( rotation );   
  }

}
