/*
 * Loads an XML animation resource, starts it on the given view, and then requests focus for that
 * view. The four methods differ only in which animation resource they load.
 */
package la.velvirex.baibulibrary.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import la.velvirex.baibulibrary.R;

/**
 * 动画效果
 *
 */
public class AnimUtil {
	/**
	 * 摇晃动画 shake.xml  幅度小
	 */
	public static void shake(Context context, View view){
        // loadAnimation builds a new Animation on each call, so views animated at the same time
        // never share an instance.
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        view.startAnimation(shake);
        // Focus is requested right after the animation starts, without waiting for it to end.
        view.requestFocus();
    }
	
	public static void shakeBig(Context context, View view){
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_big);
        view.startAnimation(shake);
        view.requestFocus();
    }
	
	public static void toAlpha(Context context, View view){
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.to_alpha);
        view.startAnimation(shake);
        view.requestFocus();
    }
	
	public static void fromAlpha(Context context, View view){
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.from_alpha);
        view.startAnimation(shake);
        view.requestFocus();
    }
}
