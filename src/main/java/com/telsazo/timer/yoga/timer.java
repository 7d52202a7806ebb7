package com.telsazo.timer.yoga;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.IOException;

/**
 * This timer tracks a breath cycle. 
 * 
 * The pattern includes pooraka and rechaka, as well as abhyantar kumbhaka and bahya kumbhaka.
 * These times are not directly set. Rather, a multiplier is set for each segment of the breath cycle
 * compared to the set time. Set time and pattern values can be set using the menu in the application.
 * Alternatively the time can be adjusted by scrolling on the screen or with the keypad:
 * 		Left (1 second)
 * 		Up (1 minute)
 * 		Right (-1 second)
 * 		Down (-1 minute)
 * 		Center (Start / Stop)
 * When a segment ends, the timer moves on to the next segment that is more than 0 seconds.
 * At the end of a segment the user is notified by playing a sound, by vibration and LED lights
 * in the status bar, and by showing a Toast, each if enabled. Without looping the timer stops instead.
 */

public class timer extends Activity {

    protected static final int NOTIFY_ID = 6545;
	 
	/**
	 * These message codes only need to differ from each other.
	 */
	protected static final int SECONDPASSEDIDENTIFIER = 4919;
	protected static final int GUIUPDATEIDENTIFIER = 257;
	 
	
	protected int mySecondsPassed = 0;
	protected int mySecondsTotal = segmentSeconds;
	// the set time that the multipliers scale
	protected int mySecondsSet = 0;
	
	protected int inc = 1;
	
	protected int aPattern = 0;
	protected int bPattern = 0;
	protected int cPattern = 0;
	protected int dPattern = 0;
	
	protected int mySecondsArray[] = {1, 1, 1, 1};
	
	protected float startY = 0;
	protected float startX = 0;
	protected float endX = 0;
	protected float endY = 0;
	
	protected boolean running = false;
	
	// default values, overwritten from the user preferences
	
	protected boolean notifySound = true;
	protected boolean notifyLight = true;
	protected boolean notifyToast = true;
	protected boolean notifyVibrate = true;
	protected boolean loopTimer = true;
	
	/**
	 * A new player is created on each reload and replaces the previous one, which is released.
	 */
	protected static MediaPlayer mp;
	
	// Constants
	
	private static final int MENU_PREFERENCES 	= Menu.FIRST;
	private static final int MENU_RESET			 	= Menu.FIRST + 1;
	
	private static final int MENU_ABOUT				= Menu.FIRST + 2;
	private static final int MENU_PATTERNS			= Menu.FIRST + 3;
	
	private static final int SHOW_PREFERENCES 	= 1;
	private static final int SHOW_ABOUT 			= 2;
	private static final int SHOW_PATTERNS 	= 3;
	
	Thread myRefreshThread = null;
    yogaview myYogaView = null;
    private NotificationManager nm; // the status bar

    /*
     * Acquired from the user preferences
     */
    
    protected static int segmentSeconds = 0;
    protected static int pNum = 0;
  
    // Handles the per-second ticks from the thread and redraws the view
   Handler myYogaViewUpdateHandler = new Handler() {
        // Runs on the UI thread that created the handler, so the counters are changed on one
        // thread only.
        public void handleMessage(Message msg) {
        	switch(msg.what){
        		case GUIUPDATEIDENTIFIER:        		
        		myYogaView.updateSecondsPassed(mySecondsPassed);
                myYogaView.updateSecondsTotal(mySecondsTotal);
                myYogaView.invalidate();
                break;
        		case SECONDPASSEDIDENTIFIER:
        			// Ticks keep arriving while stopped; they then only redraw.
        			if(running) {
        				mySecondsPassed += inc;
        				// A segment ends when the count reaches the total, also when the total was
        				// lowered below it.
        				if(mySecondsPassed >= mySecondsTotal) {
        					
        					// Picks the following segment now; it becomes the total only when
        					// looping.
        					segmentSeconds = getNextPattern();
        					
        						// Vibrate and light both post under NOTIFY_ID; notifying again
        						// with the same id updates the earlier notification rather than
        						// adding another.
        						if(notifyVibrate) {
        							Notification n = new Notification();
        							n.vibrate = new long[]{100, 250, 100, 500};
        							nm.notify(NOTIFY_ID, n);
        						}
        					
        						if(notifyLight) {
        							Notification n = new Notification();
        							n.ledARGB = 0xFFFF5171;
        							n.ledOnMS = 100;
        							n.ledOffMS = 100;
        							n.flags = Notification.FLAG_SHOW_LIGHTS;
        							nm.notify(NOTIFY_ID, n);
        						}
        						
        						if(notifyToast) {
        							// notification can be in status bar, but we will also do Toast
		        					Toast toast = Toast.makeText(timer.this,
	        				 			yogaview.formatIntervalMsg(), Toast.LENGTH_SHORT);
	        					 	toast.setGravity(Gravity.CENTER, 0, 0);
	        					 	toast.show();
        						}
        					
                				if (notifySound) {
                					mp.start();
                				}
                        		                        		
                        		mySecondsPassed = 0;
                        		
        					if(loopTimer) {
        					
        						mySecondsTotal = segmentSeconds; // continue with the next segment
        					
        					} else {
        						
        						running = false;
        						
        						mySecondsTotal = 0;
        					
        						myYogaView.updateSecondsPassed(mySecondsPassed);
        		                myYogaView.updateSecondsTotal(mySecondsTotal);        					
        		                myYogaView.invalidate();
        		                // Leaves the switch early, skipping the shared redraw below, since
        		                // this branch redraws itself.
        		                break;
        						
        					}
        				}
        			}
                	myYogaView.updateSecondsPassed(mySecondsPassed);
                	myYogaView.updateSecondsTotal(mySecondsTotal);        					
                	myYogaView.invalidate();
        			break;
        		}
        	           		
        	super.handleMessage(msg);
        }
    };
    
    // Sends a tick to the handler once per second until interrupted
    class secondCountDownRunner implements Runnable{
			public void run(){
				
				while(!Thread.currentThread().isInterrupted()){
						Message m = new Message();
						m.what = SECONDPASSEDIDENTIFIER;
						myYogaViewUpdateHandler.sendMessage(m);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e){
							Thread.currentThread().interrupt();
						}
					}
				}
			}
    
    /* Called when the activity is first created. */
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Load preferences from storage
        updateFromPreferences();

        // updateFromPreferences has already run, so segmentSeconds holds segment 0.
        myYogaView = new yogaview(this);
        myYogaView.updateSecondsTotal(segmentSeconds);
        setContentView(myYogaView);

    	myRefreshThread = new Thread(new secondCountDownRunner());
    	myRefreshThread.start();
    	
    	// nm is only used while running, which needs a D-pad press after onCreate returns.
    	nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	
    }
    
    @Override
    protected void onDestroy() {
    	myRefreshThread.interrupt();
    	super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	MenuItem item;
    	item = menu.add(0, MENU_PREFERENCES, 0, R.string.menu_preferences);
    	
    	item.setIcon(android.R.drawable.ic_menu_preferences);
    	
    	item = menu.add(0, MENU_PATTERNS, 0, R.string.menu_patterns);
    	
    	item.setIcon(android.R.drawable.ic_menu_agenda);
    	
    	item = menu.add(0, MENU_ABOUT, 0, R.string.menu_about);
    	
    	item.setIcon(android.R.drawable.ic_menu_help);
    	
    	item = menu.add(0, MENU_RESET, 0, R.string.menu_reset);
    	
    	item.setIcon(android.R.drawable.ic_menu_revert);
    	
    	return super.onCreateOptionsMenu(menu);
    	
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item){
    			
    	boolean result = false;
    	
    	Intent i;
    	
    	switch(item.getItemId()) {
    		
			case MENU_PREFERENCES:
				
				i = new Intent(this, preferences.class);
				startActivityForResult(i, SHOW_PREFERENCES);
				
				result = true;
				
				break;
				
			case MENU_PATTERNS:
				
				// Opening patterns or about stops and resets the timer first.
				updateFromPreferences();
				
				i = new Intent(this, patterns.class);
				startActivityForResult(i, SHOW_PATTERNS);
				
				result = true;
				
				break;
				
				
			case MENU_ABOUT:
				
				updateFromPreferences();
				
				i = new Intent(this, about.class);
				startActivityForResult(i, SHOW_ABOUT);
				
				result = true;
				
				break;
			
			case MENU_RESET:
				
				updateFromPreferences();
				
				result = true;
				
				break;
    	}
    	
    	return result;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	boolean handled = false;
    	boolean modified = false;

    	switch(event.getAction()){
    		case MotionEvent.ACTION_DOWN:
    			startY = endY = event.getY();
    			startX = endX = event.getX();
    			handled = true;
    			break;
    		case MotionEvent.ACTION_UP:
    			endY = event.getY();
    			endX = event.getX();
    			handled = true;
    			break;
    		case MotionEvent.ACTION_MOVE:
    			endY = event.getY();
    			endX = event.getX();
    			handled = true;
    			break;
    	}
    	
        	if(!handled) return handled;
    		
    		// each drag of more than 5 pixels on either axis changes the time by one second
    		if(endY - startY > 5) {
    				mySecondsTotal = mySecondsTotal + 1;
    				modified = true;
    		}

    		if(endY - startY < -5) {
    				mySecondsTotal = mySecondsTotal - 1;
    				modified = true;
    		}

    		if(endX - startX > 5) {
    				mySecondsTotal = mySecondsTotal + 1;
    				modified = true;
    		}
    
    		if(endX - startX < -5) {
    				mySecondsTotal = mySecondsTotal - 1;
    				modified = true;
    		}
    
    		if(!modified) return true;
    
    		// measure the next drag from here
    		startY = event.getY();
    		startX = event.getX();
    		 	
    		// Drags can push the total below 0.
    		if(mySecondsTotal < 0) {
    			mySecondsTotal = 0;
    		}
    		
			Message m = new Message();
			m.what = GUIUPDATEIDENTIFIER;
			myYogaViewUpdateHandler.sendMessage(m);
    		
			return true;
    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	switch(keyCode){ 
    		case KeyEvent.KEYCODE_DPAD_UP:
    			mySecondsTotal = mySecondsTotal + 60;
    			break;
    		case KeyEvent.KEYCODE_DPAD_DOWN:
    			mySecondsTotal = mySecondsTotal - 60;
    			break;
    		case KeyEvent.KEYCODE_DPAD_RIGHT:
    			mySecondsTotal--;
    			break;
    		case KeyEvent.KEYCODE_DPAD_LEFT:
    			mySecondsTotal++;
    			break;
    		case KeyEvent.KEYCODE_DPAD_CENTER:
    			// Stopping keeps the current count and total.
    			running = !running;
    			inc = 1;
    			
    			if(running) {
    				// The shown total is the current segment's length; a change made to it by the keys or
    				// a drag changes the set time by as much. Segments are rebuilt from the set time: a
    				// set time of 4 with multipliers 1, 2, 1, 0 gives {4, 8, 4, 0}.
    				mySecondsSet += mySecondsTotal - mySecondsArray[pNum];
    				mySecondsArray[0] = mySecondsSet * aPattern;
    	    		mySecondsArray[1] = mySecondsSet * bPattern;
    	    		mySecondsArray[2] = mySecondsSet * cPattern;
    	    		mySecondsArray[3] = mySecondsSet * dPattern;
    	    		// One past the last index, so getNextPattern wraps to segment 0 first.
    	    		pNum = 4;
    				segmentSeconds = getNextPattern();
    				mySecondsTotal = segmentSeconds;
    			}
    			
    			break;
    		default:
    			return super.onKeyDown(keyCode, event);
    	}
    	
    	// D-pad down subtracts 60 and can push the total below 0.
    	if(mySecondsTotal < 0) {
    		mySecondsTotal = 0;
    	}
    	
		Message m = new Message();
		m.what = GUIUPDATEIDENTIFIER;
		myYogaViewUpdateHandler.sendMessage(m);
		
    	return true;
    	
    }
    
    /**
     * Advances pNum cyclically and returns the first later segment longer than 0 seconds. Example:
     * segments {4, 0, 8, 0} with pNum 0 return 8 and leave pNum 2; the next call returns 4 with
     * pNum 0.
     */
    private int getNextPattern() {
    	for(int i = 0; i < 4; i++) {
    		pNum ++;
    		if(pNum > 3) {
    			pNum = 0;
    		}
    		if(mySecondsArray[pNum] > 0) {
    			return mySecondsArray[pNum];
    		}
    	}
    	// every segment is 0, keep the current time
    	return mySecondsTotal;
    }
    
    /**
     * Stops the timer and rebuilds all segments from the stored positions; missing keys use
     * position 1 here.
     */
    private void updateFromPreferences() {
    	
    	// stop and reset
    	
    	running = false;
		
    	SharedPreferences prefs = getSharedPreferences(preferences.USER_PREFERENCE, MODE_PRIVATE);
		
		notifySound = prefs.getBoolean(preferences.PREF_NOTIFY_SOUND, true);
		notifyLight = prefs.getBoolean(preferences.PREF_NOTIFY_LIGHT, true);
		notifyVibrate = prefs.getBoolean(preferences.PREF_NOTIFY_VIBRATE, true);
		notifyToast = prefs.getBoolean(preferences.PREF_NOTIFY_TOAST, true);
		loopTimer = prefs.getBoolean(preferences.PREF_LOOP_TIMER, true);
		
		int time = prefs.getInt(preferences.PREF_TIME, 1);
		int a = prefs.getInt(patterns.PREF_A, 1);
		int b = prefs.getInt(patterns.PREF_B, 1);
		int c = prefs.getInt(patterns.PREF_C, 1);
		int d = prefs.getInt(patterns.PREF_D, 1);
		
		Resources r = getResources();
		
		// Stored settings are positions; these arrays turn them into seconds and multipliers.
		int [] timeValues = r.getIntArray(R.array.time_values);
		int [] pValues = r.getIntArray(R.array.pattern_values); 
		
		mySecondsTotal = timeValues[time];
		mySecondsSet = mySecondsTotal;
		aPattern = pValues[a];
		bPattern = pValues[b];
		cPattern = pValues[c];
		dPattern = pValues[d];
		
		mySecondsArray[0] = mySecondsTotal * aPattern;
		mySecondsArray[1] = mySecondsTotal * bPattern;
		mySecondsArray[2] = mySecondsTotal * cPattern;
		mySecondsArray[3] = mySecondsTotal * dPattern;
		
		pNum = 0;
		
		// Always starts at segment 0, even when its length is 0.
		segmentSeconds = mySecondsArray[pNum];
		
		mySecondsTotal = segmentSeconds;
		mySecondsPassed = 0;
		
		// The stored value is a radio button id; the default matches no radio id and falls through
		// to the bell.
		int chime = prefs.getInt(preferences.PREF_CHIME, R.raw.bell);
		
		if(mp != null) {
			mp.release();
		}
		
		switch(chime) {
			case R.id.radio1: 
				mp = MediaPlayer.create(this, R.raw.bell);
				break;
			case R.id.radio2:
				mp = MediaPlayer.create(this, R.raw.crystal);
				break;
			case R.id.radio3:
				mp = MediaPlayer.create(this, R.raw.gong);
				break;
			default:
				mp = MediaPlayer.create(this, R.raw.bell);
				
		}
		
		// prepare for playback
		try {
			mp.prepare();
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled screen leaves the timer state as it was.
		if((requestCode == SHOW_PREFERENCES) &&
			(resultCode == RESULT_OK)){	
			updateFromPreferences();
		}
		if((requestCode == SHOW_PATTERNS) &&
			(resultCode == RESULT_OK)){	
			updateFromPreferences();
		}
				
	}
	
}
