/*
 * Shows Crouton messages in an Activity at a chosen view id. Overloads that omit the duration or
 * style use 800 and Style.INFO. All calls share static state: the last Crouton made, and an
 * isDisplay flag that its lifecycle callbacks set to 1 on display and 0 on removal. If a message
 * is showing, showCrouton cancels it before showing the new one, so quick repeated calls replace
 * messages instead of queueing them.
 */
package la.velvirex.baibulibrary.util;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import de.keyboardsurfer.android.widget.crouton.Style;

public class CroutonUtil {
	
	/**
	 * Passed to Configuration.setDuration for every overload that takes no duration.
	 */
	private static int defaultDuration = 800;
	private static Style defaultStyle = Style.INFO;
	private static int isDisplay = 0;
	private static Crouton crouton = null;
	
	public static void show(Activity context, String info, int sourceViewId){
		showCrouton(context, info, defaultDuration, defaultStyle, sourceViewId);
	}
	
	public static void show(Activity context, String info, int sourceViewId, int duration){
		showCrouton(context, info, duration, defaultStyle, sourceViewId);
	}
	
	public static void show(Activity context, String info, int sourceViewId, Style style){
		showCrouton(context, info, defaultDuration, style, sourceViewId);
	}
	
	public static void show(Activity context, String info, int sourceViewId, Style style, int duration){
		showCrouton(context, info, duration, style, sourceViewId);
	}
	
	public static void showCrouton(Activity context, String info, int duration, Style style, int positionSourceId){
		Configuration croutonConfiguration;
		
		croutonConfiguration = new Configuration.Builder()
		.setDuration(duration)
		.build();
	
		// isDisplay only turns to 1 once onDisplayed fires. A call made between show() and that
		// callback therefore takes this branch and does not cancel the earlier Crouton.
		if(isDisplay == 0 ){
			crouton = Crouton.makeText(context, info, style, positionSourceId);
			
			crouton.setConfiguration(croutonConfiguration);
			crouton.setLifecycleCallback(new LifecycleCallback() {
				@Override
				public void onRemoved() {
					isDisplay = 0;
				}
				
				@Override
				public void onDisplayed() {
					isDisplay = 1;
				}
			});
			
			crouton.show();
			
		}else if(isDisplay == 1  ){
			if(crouton != null){
				crouton.cancel();
			}
			crouton = Crouton.makeText(context, info, style, positionSourceId);
			
			crouton.setConfiguration(croutonConfiguration);
			crouton.setLifecycleCallback(new LifecycleCallback() {
				@Override
				public void onRemoved() {
					isDisplay = 0;
				}
				
				@Override
				public void onDisplayed() {
					isDisplay = 1;
				}
			});
			
			crouton.show();
		}
	}
}
