/*
 * Exposes an App Inventor non-visible component that posts status-bar notifications, launches
 * other activities, runs a countdown timer, moves the app's task between background and foreground
 * and holds a screen-on wake lock. Ticker, Title and Text are plain fields that all three
 * notification methods read at call time, so they must be set before the call they should affect.
 * Every notification is posted with id 0, so a new one replaces the one on screen. Notification
 * pairs its post with a broadcast receiver that, on tap, raises NotificationSignal and then calls
 * ToForeground. Timer wraps a CountDownTimer whose callbacks raise TimerNow, and the wakeLock
 * field links ScreenOnAcquire to ScreenOnRelease.
 */
package com.CyneVex;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.PowerManager;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.common.PropertyTypeConstants;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.ReplForm;

import java.util.List;

@DesignerComponent(                       
    version = CyneVex.VERSION,   
    description = "This extension can run others apps directly and by Notification. " +
                  "Timer." +
                  "Jane Doe - DEMO.EXAMPLE ",
    category = ComponentCategory.EXTENSION,       
    nonVisible = true,  
    iconName = "http://demo.example/notificacion2.gif")

@SimpleObject(external = true)  

@UsesPermissions(permissionNames = "android.permission.REORDER_TASKS, android.permission.GET_TASKS, android.permission.WAKE_LOCK")

public class CyneVex extends AndroidNonvisibleComponent implements Component {

	public static final int VERSION = 1;    
	    
    private ComponentContainer container;       
    
    public Context context;
	
	private boolean isRepl = false;
	/**
	 * Last remaining-time text from the timer; it keeps this placeholder until the first tick, and
	 * onFinish reports whatever the last tick stored.
	 */
	private String actual = "----";
	/**
	 * Set true on each tick and false in onFinish, then passed as the second TimerNow argument.
	 */
	private boolean running = false;
	private CountDownTimer cTimer = null;
	
	public static final String DEFAULT_TICKER = "New notificacion from DEMO.EXAMPLE";
	private String ticker = "";
	
	public static final String DEFAULT_TITLE = "Welcome to DEMO.EXAMPLE";
	private String title = "";
	
	public static final String DEFAULT_TEXT = "This is a new message. Touch here.";
	private String text = "";
	
	public static final String DEFAULT_INTENT = "android.intent.action.VIEW";
	private String intent = "";
	
	private String action;
	private String activityPackage;
	private String activityClass;
		
	/**
	 * Read by deleteNotification; the receiver stores the "notificationId" extra here, and since
	 * the broadcast built in Notification carries no such extra, the stored value is the default
	 * 0.
	 */
	private    int notificationId;                            //Id de la notificación creada
	
	/**
	 * Rebuilt by ToForeground as a text list of running tasks with their ids; nothing else in this
	 * class reads it.
	 */
	private String tareas = "";
	private String nombre_paquete = ""; 
	/**
	 * Shared home-screen intent; ToBackground resets its flags with setFlags on each use, so
	 * repeated calls do not pile up flags.
	 */
	private Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
	/**
	 * Holds the interval of the latest Timer call so onTick can work out elapsed time as comienzo
	 * minus the time left.
	 */
	private int comienzo;	
	
	// Wake lock held between ScreenOnAcquire and ScreenOnRelease
	private PowerManager.WakeLock wakeLock;
	
	// Receiver registered by the latest Notification call
	private BroadcastReceiver receiver;
    
	public CyneVex(ComponentContainer container) {                    
		super(container.$form()); 
		this.container = container;
		this.context = container.$context();
		
		// Routes the defaults through the setters so the fields match the designer defaults even
		// when the designer sets nothing.
		Ticker(DEFAULT_TICKER);  	
		Title(DEFAULT_TITLE);
		Text(DEFAULT_TEXT);
		Intent(DEFAULT_INTENT);

		// The REPL check is stored here, but ToForeground sets isRepl to true before testing it.
		if (form instanceof ReplForm) {
			isRepl = true;
		}
		
	}   
	
	//Ticker                                                                        
	
	@SimpleProperty(
			category = PropertyCategory.BEHAVIOR)             
	public String Ticker() {   
		return ticker;                
	}                                                                                                                              
	
	@DesignerProperty(editorType = PropertyTypeConstants .PROPERTY_TYPE_STRING,
			defaultValue = DEFAULT_TICKER)                                                        
	@SimpleProperty(description = "Text announcement of the notification's appearance.")
	public void Ticker(String nuevoTicker) {                     
		ticker = nuevoTicker;               
	}   
	
	//Title
	
	@SimpleProperty(
			category = PropertyCategory.BEHAVIOR)                
	public String Title() {                  
		return title;                                     
	}                                                                         
	                                                                                               
	@DesignerProperty(editorType = PropertyTypeConstants .PROPERTY_TYPE_STRING,
			defaultValue = DEFAULT_TITLE)                                                       
	@SimpleProperty(description = "Title of notification.")
	public void Title(String nuevoTitle) {  
		title = nuevoTitle;                
	}   
	
	//Text	
	
	@SimpleProperty(
			category = PropertyCategory.BEHAVIOR)                
	public String Text() {                   
		return text;                                     
	}    
	                                                                                           
	@DesignerProperty(editorType = PropertyTypeConstants .PROPERTY_TYPE_STRING,
			defaultValue = DEFAULT_TEXT) 	                                                         
	@SimpleProperty(description = "Text of notification.")
	public void Text(String nuevoText) {  
		text = nuevoText;                
	}
	
	//Intent
	
	@SimpleProperty(
			category = PropertyCategory.BEHAVIOR)                
	public String Intent() {  
		return intent;                                                                                                                                                                                            
	}                                                                                                                                          
	                                                                                                                                
	@DesignerProperty(editorType = PropertyTypeConstants .PROPERTY_TYPE_STRING,
			defaultValue = DEFAULT_INTENT)                                                      
	@SimpleProperty(description = "Intent Property, default: 'android.intent.action.VIEW'.")
	public void Intent(String nuevoIntent) {  
		intent = nuevoIntent;                
	}
		
	//Notification
	
	@SimpleFunction(description = "Trigger a notification. Return a text in signal when touch Notification and brings this app to foreground.")
	public void Notification(final String signal) {
		Intent notifIntent = new Intent("action_call_method"); 					// set your action here; it will be used by the receiver part.
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call,
		// with its extras refreshed instead of a second one being created.
		PendingIntent pendingmyIntent = PendingIntent.getBroadcast(context, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);      // pendingmyintent used to build our notification object below
		
		// Each call unregisters the receiver of the call before, so one tap raises NotificationSignal
		// once, with the signal of the notification shown.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {					// notice we intercept the intent here
				// The filter already limits deliveries to this action; the check also throws if a
				// broadcast ever arrives with a null action.
				if (intent.getAction().equals("action_call_method")) {
					notificationId = intent.getIntExtra("notificationId", 0);
					NotificationSignal(signal);
					// The event is raised before the task is brought forward, so handlers run
					// while the app may still be in the background.
					ToForeground();
				}
			}
		};
		
		IntentFilter filter = new IntentFilter("action_call_method"); 			//set action here also
		// The receiver is registered on the component's context and stays registered until the
		// next Notification call replaces it.
		context.registerReceiver(receiver, filter);
		
		Notification noti = new Notification.Builder(context)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(android.R.drawable.ic_lock_silent_mode_off)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setAutoCancel(true)
				.setContentIntent(pendingmyIntent)				
				.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 is shared with NotificationApp and NotificationAppInventor, so any of them replaces
		// a notification posted by another.
		notificationManager.notify(0, noti);
	}
	
	//NotificationApp
	
	@SimpleFunction(description = "Trigger a notification. It needs Intent Property, example: 'android.intent.action.VIEW'. If doesn't need dataUri set a string empty.")
	public void NotificationApp(String dataUri) {
		Intent intento;
		
		// Built from the Intent property's action text, e.g. "android.intent.action.VIEW"; the
		// Activity PendingIntent below opens whatever matches it.
		intento = new Intent(intent);
		// Strings of two characters or fewer, including "", are treated as no data, so
		// "geo:36.53,-6.30" is attached but "ab" is not; a null argument throws here.
		if (dataUri.length()>2) {
			intento.setData(Uri.parse(dataUri));
		}
		// Request code 0 with FLAG_UPDATE_CURRENT means the tap target is updated to this call's
		// intent rather than kept from an earlier one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intento, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification noti = new Notification.Builder(context)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(android.R.drawable.ic_lock_silent_mode_off)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setAutoCancel(true)
                .setLights(Color.RED, 1, 0)
				.setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)				
				.build();

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, noti); 
		
	}	
	
	//NotificationAppInventor
	
	@SimpleFunction(description = "Trigger a notification to App Inventor app. ActivityPackage example: 'appinventor.ai_janedoe.aritmetica' Example for Thunkable: 'com.thunkable.android.janedoe.aritmetica'")
	public void NotificationAppInventor(String activityPackage) {
		Intent intent = buildActivityIntent(activityPackage);
		// Uses the same request code 0 as NotificationApp, so FLAG_UPDATE_CURRENT points the
		// shared PendingIntent at this new intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification noti = new Notification.Builder(context)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(android.R.drawable.ic_lock_silent_mode_off)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setAutoCancel(true)
                .setLights(Color.RED, 1, 0)
				.setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)				
				.build();

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, noti); 
	}
	
	/**
	 * Builds an explicit intent for the target app's first screen and records the package and
	 * class in fields as a side effect.
	 */
	private Intent buildActivityIntent(String paquete) {
		// The action comes from the action field, which no method in this class assigns.
		Intent intent = new Intent(action);
		activityPackage = paquete;
		// For "com.example.calc" the target class becomes "com.example.calc.Screen1"; even an
		// empty package gives ".Screen1".
		activityClass = activityPackage + ".Screen1";
	
		// Because activityClass always has at least the ".Screen1" suffix, this condition is true
		// for every input, so a component is always set.
		if ((activityPackage.length() != 0) || (activityClass.length() != 0)) {
			ComponentName component = new ComponentName(activityPackage, activityClass);
			intent.setComponent(component);  
			
		}
		return intent;		
	}
	
	//StartApp
	
	@SimpleFunction(description = "Start directly an app. It needs Intent Property, example: 'android.intent.action.VIEW' Examples dataUri: 'geo:36.53,-6.30?z=10', 'vnd.youtube:S2qgjeSx24o', 'http://demo.example/appinventor' ")
	public void StartApp(String dataUri) { 
			
		Intent intento;
		
		// Same intent building as NotificationApp, but the activity is started at once instead of
		// waiting for a tap.
		intento = new Intent(intent);
			if (dataUri.length()>2) {
			intento.setData(Uri.parse(dataUri));
		}
		// Throws ActivityNotFoundException when no installed app handles the action and data.
		context.startActivity(intento);
			 
	}
	
	//StartAppInventor
	
	@SimpleFunction(description = "Start directly an App Inventor app. ActivityPackage example: 'appinventor.ai_janedoe.aritmetica' Example for Thunkable: 'com.thunkable.android.janedoe.aritmetica'")
	public void StartAppInventor(String activityPackage) {
		Intent intent = buildActivityIntent(activityPackage);			
        context.startActivity(intent);			 
	}
	
	//DeleteNotification
	
	@SimpleFunction(description = "Delete notification from Status Bar.")
    public void deleteNotification() {
        try {
            NotificationManager    notificationManagerNS = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels by the stored id, 0 unless a receiver stored another value, which matches
            // the id every notification here is posted with.
            notificationManagerNS.cancel(notificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	//Timer
	
	@SimpleFunction(description = "Interval and tick in milliseconds. Variable 'firstTick' is a boolean to trigger event in first tick.")
	public void Timer(int interval, int tick, final boolean firstTick) {
		// Cancels any running countdown first so two timers never raise TimerNow at the same time.
		cancelTimer();
		comienzo = interval;
		
	    // For interval 5000 and tick 1000, ticks report about 5000, 4000, 3000 and so on down,
	    // then onFinish follows.
	    cTimer = new CountDownTimer(interval, tick) {
	        @Override
	        public void onTick(long millisUntilFinished) {
	            actual = Long.toString(millisUntilFinished);
	            running = true;
	            // Skips ticks within the first 100 ms when firstTick is false: with interval 5000
	            // the first tick arrives with about 5000 left, so 5000 minus 5000 is 0 and it is
	            // skipped, while the 4000 tick gives 1000 and fires.
	            if ((comienzo-millisUntilFinished)> 100 && !firstTick) {
	                TimerNow(actual, running);
	            }
	            // When firstTick is true every tick fires, and the check above never does since it
	            // needs firstTick false, so no tick raises the event twice.
	            if (firstTick) {
	                TimerNow(actual, running);
	            }
	        }
	        @Override
	        public void onFinish() {
		        running = false;
		        // Reports the last tick's remaining time, not zero, with running false so handlers
		        // can tell the end apart from a tick.
		        TimerNow(actual, running);
	        }
	    };
	    cTimer.start();
	}
        
    /**
     * Public but not exposed as a block; TimerBreak and Timer both go through it, and it does
     * nothing before the first Timer call.
     */
    public void cancelTimer() {
        if(cTimer!=null)
            cTimer.cancel();
    }
           
    @SimpleEvent(description = "Number, is actual count of timer. Running is true or false.")
    public void TimerNow(String number, boolean running) {
        // Dispatches through App Inventor's event system under the name "TimerNow" with the two
        // arguments in declared order.
        EventDispatcher.dispatchEvent(this, "TimerNow", number, running);
    }	
    
    //TimerBreak
         
    @SimpleFunction(description = "Break timer.")
    public void TimerBreak() {
        cancelTimer();
    }
    
	//ToBackground
	
    @SimpleFunction(description = "Send to background.")
	public void ToBackground() {
		
		// FLAG_ACTIVITY_CLEAR_TOP replaces any flags set on the shared intent before; the launcher
		// comes forward and this app drops behind it.
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    context.startActivity(home);
	}  
    
	//ToForeground

    @SimpleFunction(description = "Get to foreground.")
    public void ToForeground() {
        // Forces the branch below to run whatever the constructor detected.
        isRepl = true;
    	   
        if (isRepl == true) {
                                     
            nombre_paquete = context.getPackageName();
            
            tareas = "";            
            
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE puts no cap on how many tasks are returned; the GET_TASKS and
            // REORDER_TASKS permissions declared above relate to these calls.
            List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
            int i = 0;
                while (i < recentTasks.size()) {
                tareas = tareas + recentTasks.get(i).baseActivity.toShortString() + "\t\t ID: " + recentTasks.get(i).id + "";
                // Matches by substring, so any task whose base activity text contains this package
                // name is moved, and several matches are each moved in turn.
                int numero = recentTasks.get(i).baseActivity.toShortString().indexOf(nombre_paquete);
                //Indica si se ha encontrado la palabra nombre_paquete en  recentTask.get(i).baseActivity.toShortString()
                                            
                if (numero > -1){
                    // MOVE_TASK_WITH_HOME brings the task forward with the home screen behind it.
                    activityManager.moveTaskToFront(recentTasks.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
                }
                i++;
            }
        }
    }
    
    //ScreenOnAcquire
    
    @SimpleFunction(description = "Acquire Screen on.")
    public void ScreenOnAcquire() {
    	
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on. Each call releases the lock it held before
        // replacing the field with a new one, so ScreenOnRelease reaches the only lock held.
        ScreenOnRelease();
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyWakelockTag");
        // Acquired with no timeout, so the screen stays on until ScreenOnRelease or the next
        // ScreenOnAcquire releases it.
        wakeLock.acquire();        
    }
    
    //ScreenOnRelease
    
    @SimpleFunction(description = "Release Screen on.")
    public void ScreenOnRelease() {
    	
        // The isHeld check keeps release from being called on a lock already released, so calling
        // this twice, or before any acquire, does nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
    
    //NotificationSignal    
     
    @SimpleEvent(description = "Return notificacion.")
    public void NotificationSignal(String signal) {
        // Raised from the broadcast receiver with the signal text captured by the Notification
        // call that registered it.
        EventDispatcher.dispatchEvent(this, "NotificationSignal", signal);
    }    
	
}
