package org.ralvavel.excel2010;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

/**
 * Shows numbered HTML lessons from the app assets in a WebView and moves between them by swipe or
 * from a list. The last lesson, the text colour and the reminder are kept in two private files,
 * each holding one "X"-separated line.
 */
public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";
	/**
	 * Lesson files are named by their 1-based number, such as "1.html".
	 */
	private static final String PATH_LESSONS = "file:///android_asset/www/lessons/";
	private String LessonLogFile, AlarmLogFile; //set in res/strings.xml
	private WebView webViewLessons;
	private Button lessonBtn;
	private int lessonNum = 1; // starting lesson, first entry of string array lessons
	private int lessonNumTemp = 1;
	private int x1, x2;
	private int y1, y2;
	private int deltax = -5; //just initing to a value that we can test against that would never occur naturally.
	private int deltay = -5;
	private long t1, t2 = 0;
	private long tmax = 400; //max duration of a swipe in milliseconds
	private int webViewLessonsScrollX, webViewLessonsScrollY;
	private String[] lessonNames;
	private Boolean wentToBrowser;
	private Boolean blackTxtRadioButtonChecked, whiteTxtRadioButtonChecked;
	public Boolean alarmIsSet = false;
	private int alarmRepeats; 
	private Calendar calendarSave = Calendar.getInstance();
	private String NotifID, DispNotif, MainAct, LessonStatus = "";
	DatePicker datePicker;
	TimePicker timePicker;
	private AlertDialog dialogLessonList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		alarmRepeats = 0;
		wentToBrowser = false; //set when a link was opened in the browser
		//Default the black text to be selected before any radio button changes are set.
		blackTxtRadioButtonChecked = true;
		whiteTxtRadioButtonChecked = false;
		this.lessonNames = this.getResources().getStringArray(R.array.lessons);
		this.NotifID = this.getResources().getString(R.string.PKG_NotifID);
		this.DispNotif = this.getResources().getString(R.string.PKG_DisplayNotif);
		this.MainAct = this.getResources().getString(R.string.PKG_Main);
		this.AlarmLogFile = this.getResources().getString(R.string.AlarmLogFile);
		this.LessonLogFile = this.getResources().getString(R.string.LessonLogFile);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		//rebuild the lesson list so it fits the new configuration
		if (this.dialogLessonList != null && this.dialogLessonList.isShowing()) {
			this.dialogLessonList.dismiss();
			this.BuildLessonList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Loader loader = new Loader();
		loader.execute("load");
	}

	@Override
	protected void onPause() {
		Saver saver = new Saver();
		saver.execute("save");

		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();

		//async task to load settings.
		Loader loader = new Loader();
		loader.execute("load");

		//"button" which shows lesson list when pressed.
		this.lessonBtn = (Button)this.findViewById(R.id.lessonbtn);
		// lessonNum starts at 1, so this shows the first lesson name until a lesson is loaded.
		this.lessonBtn.setText(this.lessonNames[this.lessonNum - 1]);
		this.lessonBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String result = BuildLessonList();
				if (!result.contentEquals("finished")) {
					BuildLessonList();
				}
			}
		});

		//menu button
		Button menuBtn = (Button)this.findViewById(R.id.menubtn);
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		//webview lessons build
		this.webViewLessons = (WebView)findViewById(R.id.webViewLessons);
		WebSettings webSettings = this.webViewLessons.getSettings();
		webSettings.setJavaScriptEnabled(true);

		//check to see if any touch has occurred and swipe as needed
		this.webViewLessons.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				int x = (int)event.getX();
				int y = (int)event.getY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = x;
					y1= y;
					x2 = -5;
					// Get the down time from the event
					t1 = event.getDownTime();
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					x2 = x;
					y2 = y;

					// Get the up time from the event
					t2 = event.getEventTime();
				}

				//make sure touch occured and then that swipe happened before duration gives up
				if (x2 != -5) {
					if ((t2 - t1) <= tmax) {
						Swipe();
					}
					t2 = t1 = 0;
				}
				else {
					x2 = -5;
				}

				// Returning false leaves the event to the WebView, so scrolling, taps and links
				// still work alongside swipe detection.
				return false;
			}
		});

		this.webViewLessons.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				String pageName = "lessons/";
				String EXTENSION = ".html";

				if (url.contains(pageName) && url.contains(EXTENSION)) {
					//here we compare the current webpage with a certain text to
					//determine if this is the page we want to load another html page in.
					//if so, grab the number at the beginning of the file name and load from array.
					int n1 = url.indexOf(pageName) + pageName.length();
					int n2 = url.indexOf(EXTENSION);
					String urlVal = url.substring(n1, n2);
					int urlInt = Integer.parseInt(urlVal);
					LoadURL(urlInt - 1);
					ret = true;
				} else if (url.startsWith("http://www.youtube.com/embed") ||
						url.startsWith("http://www.")) {
					//open youtube and other web links outside the app
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					wentToBrowser = true;
					ret = true;
				}
				// Returning true stops the WebView from loading the URL itself. Any other URL
				// returns false and loads in place.
				return ret;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The white-text option applies setStyles('lessonBlack','#000000') after every
				// finished page load. The black option makes no call here.
				if (whiteTxtRadioButtonChecked) {
					//the following js code calls js function "setStyles("lessonBlack","#000000");" in lessonpage.js
					//I'm using js instead of tying styles into the html so if users clear data
					//from settings panel, which clears js/css cache, the webview changes to black txt which will be unseen.
					webViewLessons.loadUrl("javascript:setStyles('lessonBlack','#000000')");
				}
			}
		});

		LessonLoader lessonloader = new LessonLoader();
		lessonloader.execute("load");
	}


	/**
	 * Shows all lesson names in a dialog; choosing one loads it by its 0-based index. Always
	 * returns "finished".
	 */
	private String BuildLessonList() {

		//Create custom title
		Resources res = this.getResources();
		String color = res.getString(R.color.text);
		String appname = res.getString(R.string.app_name);
		//If a font color isn't used, the default color will be hyperlink color which may not match body
		//color. Here we are replacing the begin of the "#ffxxxxxx" color string from
		//colors.xml with "#xxxxxx" as needed in Html.
		color = "#" + color.toUpperCase().subSequence(3, color.length());
		String txtinfo = "<font color=\"" + color + "\">" + appname + "</font>";
		CharSequence styledText = Html.fromHtml(txtinfo);

		//build the adapter with array and style from res folder
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinnerstyle, this.lessonNames);

		//build our dialog window list
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		//set the title from above
		builder.setTitle(styledText);

		//and attach our listener to the lesson list
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				LoadURL(item);
			}
		});

		this.dialogLessonList = builder.create();
		this.dialogLessonList.show();


		return "finished";
	}


	/**
	 * position is 0-based while lesson files and lessonNum are 1-based, so position 4 loads
	 * "5.html" and shows lessonNames[4]. position must lie in 0..lessonNames.length-1 or the
	 * button text lookup throws. Every call also rewrites the lesson file through LessonSaver.
	 */
	public void LoadURL(int position) {
		this.lessonNum = position + 1;
		String lessonSelected = PATH_LESSONS + Integer.toString(this.lessonNum) + ".html";

		this.webViewLessons.loadUrl(lessonSelected);
		//change the title of lessonbox to show selection, helps to not be lost.
		this.lessonBtn.setText(this.lessonNames[this.lessonNum - 1]);

		// save so that when configuration is changed and the activity
		// is recreated this position is grabbed properly
		LessonSaver lessonsaver = new LessonSaver();
		lessonsaver.execute("save");
	}

	private void ContinueLesson() {
		// The saved lesson loads before the dialog appears, so it is already behind the prompt;
		// "Start at First Lesson" replaces it with lesson 1.
		LoadURL(this.lessonNumTemp - 1);

		//Create custom body
		//Body Font color needs to be converted from the colors.xml value:
		//remove 3 chars from begin and add "#" in front of the remainder.
		String color = this.getResources().getString(R.color.text);
		color = "#" + color.toUpperCase().subSequence(3, color.length());
		// Every "." in the lesson name is shown as ":" here. lessonNumTemp must be at least 1 for
		// the name lookup.
		String loadcontent = "The last lesson viewed was <br><font color=\"" + color + "\"><b>Lesson " +
				this.lessonNames[this.lessonNumTemp - 1].replace(".", ":") + "</b></font>. " +
				"<br>Would you like to continue learning from there or start at the beginning?";
		CharSequence styledText = Html.fromHtml(loadcontent);

		AlertDialog.Builder custombuilder = new AlertDialog.Builder(MainActivity.this);
		custombuilder.setIcon(android.R.drawable.ic_dialog_info);
		custombuilder.setTitle(R.string.loadlessontitle);
		custombuilder.setMessage(styledText);

		custombuilder.setPositiveButton("Continue Lesson", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoadURL(lessonNumTemp - 1);

				webViewLessons = (WebView)findViewById(R.id.webViewLessons);
			}
		});

		custombuilder.setNegativeButton("Start at First Lesson", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoadURL(0);
			}
		});

		AlertDialog dialog = custombuilder.create();
		dialog.show();
		Button AlertNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (AlertNeg != null) AlertNeg.setBackgroundResource(R.drawable.info_button);
		AlertNeg.setTextColor(this.getResources().getColor(R.color.white));

		Button AlertPos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (AlertPos != null) AlertPos.setBackgroundResource(R.drawable.info_button);
		AlertPos.setTextColor(this.getResources().getColor(R.color.white));
	}

	/**
	 * Decides whether the last press-and-release was a lesson swipe. The view counts as landscape
	 * when it is wider than tall.
	 */
	public void Swipe() {
		// Thresholds scale with the view. On a 1280x720 landscape view a swipe needs more than 320
		// px across and less than 180 px up or down. On a 720x1280 portrait view it needs more
		// than 240 px across and less than 160 px vertically.
		int landswipemin = this.webViewLessons.getWidth() / 4;
		int portswipemin = this.webViewLessons.getWidth() / 3;
		int landvertmax = this.webViewLessons.getHeight() / 4;
		int portvertmax = this.webViewLessons.getHeight() / 8;

		this.deltax = Math.abs(this.x1 - this.x2);
		this.deltay = Math.abs(this.y1 - this.y2);

		//the swipe detection is tuned separately for landscape and portrait.
		//A lesson is loaded if the horizontal movement is large enough and there is not
		//too much movement up/down, so a user scrolling the webview doesn't change lessons.
		if (this.webViewLessons.getWidth() > this.webViewLessons.getHeight()) {
			//landscape mode
			if (this.deltax > landswipemin && this.deltay < landvertmax)
			{
				LoadLesson();
			}
		}
		else {
			//portrait mode
			if (this.deltax > portswipemin && this.deltay < portvertmax)
			{
				LoadLesson();
			}
		}
	}

	public void LoadLesson() {
		int position = this.lessonNum - 1;
		int maxposition = this.lessonNames.length - 1;
		// x1 > x2 means the finger moved left, which goes to the next lesson and wraps from the
		// last to the first. A rightward swipe goes back and wraps from the first to the last.
		if (this.x1 > this.x2) { // left
			position++;
			if (position > maxposition)
				position = 0;
		}
		else { // right
			position--;
			if (position < 0)
				position = maxposition;
		}
		LoadURL(position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ret = true;
		switch (item.getItemId())
		{

			case R.id.settings_options_menu_item:
				showSettings();
				break;
			case R.id.info_options_menu_item:
				showInfo();
				break;
			case R.id.share_options_menu_item:
				showShare();
				break;
			case R.id.alarm_options_menu_item:
				setAlarm();
				break;

			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}


	/**
	 * Builds the reminder dialog. A stored reminder is shown with its time, date, repeat and a
	 * delete button. "Set" schedules an alarm that opens the DispNotif activity and overwrites the
	 * stored reminder.
	 */
	protected void setAlarm() {
		//load data for use in this form, and wait for it, as the dialog below reads it
		Loader loader = new Loader();
		try {
			loader.execute("load").get();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // Create custom layout
        final Dialog alarmDialog = new Dialog(this);
        alarmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alarmDialog.setContentView(R.layout.alarm_main);
        
        
      //Set alarmInfo text
        TextView alarmInfo = (TextView)alarmDialog.findViewById(R.id.alarmInfo);
        final Resources res = this.getResources();
		final String appname = res.getString(R.string.app_name);
		String color = res.getString(R.color.text);
		color = "#" + color.toUpperCase().subSequence(3, color.length());
		String txtinfo = "Set a notification time to remind you to return to <font color=\"" + color + "\"><b>" + appname + "</b></font> and continue learning.";
		
        CharSequence styledText = Html.fromHtml(txtinfo);
        alarmInfo.setText(styledText);
        
      //set the sub layouts to be viewed or hidden
        final CheckBox repeatCheck = (CheckBox)alarmDialog.findViewById(R.id.repeatCheck);
        
        //get the checked state for the various repeat types
        final CheckBox dailyCheck = (CheckBox)alarmDialog.findViewById(R.id.dailyCheck);
        final CheckBox weeklyCheck = (CheckBox)alarmDialog.findViewById(R.id.weeklyCheck);
        final CheckBox monthlyCheck = (CheckBox)alarmDialog.findViewById(R.id.monthlyCheck);
        
        repeatCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	LinearLayout selectInterval = (LinearLayout)alarmDialog.findViewById(R.id.intervalLinear);
            	if(isChecked){
            		selectInterval.setVisibility(View.VISIBLE);
            		dailyCheck.setChecked(true);
            	}
            	else{
            		selectInterval.setVisibility(View.GONE);
            		dailyCheck.setChecked(false);
            		monthlyCheck.setChecked(false);
            		weeklyCheck.setChecked(false);
            	}
            }
        });
        
        // setChecked runs a listener only when the state changes, so each call below can set off
        // the other two listeners in turn. While repeat is checked, unchecking daily checks weekly,
        // unchecking weekly checks monthly, and unchecking monthly checks daily.
        dailyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if(isChecked){
            		monthlyCheck.setChecked(false);
            		weeklyCheck.setChecked(false);
            	}
            	else if(repeatCheck.isChecked()){
            		weeklyCheck.setChecked(true);
            	}
            }
        });
        
        weeklyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if(isChecked){
            		dailyCheck.setChecked(false);
            		monthlyCheck.setChecked(false);
            	}
            	else if(repeatCheck.isChecked()){
            		monthlyCheck.setChecked(true);
            	}
            }
        });
        
        monthlyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if(isChecked){
                	dailyCheck.setChecked(false);
                	weeklyCheck.setChecked(false);
                	}
                	else if(repeatCheck.isChecked()){
                		dailyCheck.setChecked(true);
                		}
            }
        });

        // Add action button
        Button btnSet = (Button)alarmDialog.findViewById(R.id.btnSetAlarm);
        
        btnSet.setOnClickListener(new Button.OnClickListener() { 
            public void onClick(View v){ 
            	timePicker = (TimePicker) alarmDialog.findViewById(R.id.timePicker);
            	datePicker = (DatePicker) alarmDialog.findViewById(R.id.datePicker);
        		
        		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE); 

        		Calendar calendar = java.util.Calendar.getInstance();
        		
        		//use the date and time selected in the pickers.
        		calendar.set(Calendar.YEAR, datePicker.getYear());
        		calendar.set(Calendar.MONTH, datePicker.getMonth());
        		calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        		calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        		calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        		// Seconds are zeroed so the reminder falls on the chosen minute.
        		calendar.set(Calendar.SECOND, 0);

        		//build defined intent for use in setting alarm and for alarm broadcast button trigger
        		Intent i = new Intent(DispNotif);
        		i.putExtra(NotifID, 1);

        		// Setting and deleting build the same action with request code 0, so the cancel
        		// call matches the pending intent set earlier. Extras play no part in that match.
        		PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), 0, i, 0);

        		// Repeat codes are 1 daily, 2 weekly, 3 monthly and 0 none. They are saved with
        		// the reminder and turned into text when the dialog reopens.
        		if(dailyCheck.isChecked()){
        			//daily
        			alarmRepeats = 1;
        		}
        		else if(weeklyCheck.isChecked()){
        			//weekly
        			alarmRepeats = 2;
        		}
        		else if(monthlyCheck.isChecked()){
        			//monthly
        			alarmRepeats = 3;
        		}
        		else{
        			alarmRepeats = 0;
        		}
        		
				// RTC_WAKEUP uses wall-clock time and wakes the device when due. A time already
				// past fires right away.
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent); 
				//then redraw panel as needed.
				if(repeatCheck.isChecked()){
					// Unchecking repeat also hides the interval row and clears all three interval
					// boxes through its listener.
					repeatCheck.setChecked(false);
				}
			
        		//persistent settings to remember/display settings
        		alarmIsSet = true;
        		//keep this so we can get details when needed to present on panel
        		calendarSave = calendar;

        		Saver saver = new Saver();
        		saver.execute("save");
        		
        		alarmDialog.dismiss();
            } 
        }); 
        
        // Add cancel button
        Button btnCancel = (Button)alarmDialog.findViewById(R.id.btnCancelAlarm);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View v) {
        	  alarmDialog.dismiss(); 
          		}
        });
        
        
        //panel showing an existing reminder
        final LinearLayout repeatLinear = (LinearLayout)alarmDialog.findViewById(R.id.repeatLinear);
        
        //deleting the existing reminder is handled separately from closing the dialog
        Button btnCancelRepeat = (Button)alarmDialog.findViewById(R.id.btnCancelRepeat);
        btnCancelRepeat.setOnClickListener(new Button.OnClickListener() {
          public void onClick(View v) {
			  timePicker = (TimePicker) alarmDialog.findViewById(R.id.timePicker);
			  datePicker = (DatePicker) alarmDialog.findViewById(R.id.datePicker);
        		
        		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE); 

        		Calendar calendar = java.util.Calendar.getInstance();
        		calendar.set(Calendar.YEAR, datePicker.getYear()+1);
        		calendar.set(Calendar.MONTH, datePicker.getMonth());
        		calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        		calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        		calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        		calendar.set(Calendar.SECOND, 0);

        		//build the same intent that was used when setting the alarm so it can be cancelled
        		Intent i = new Intent(DispNotif);
        		i.putExtra(NotifID, 1);

        		PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), 0, i, 0);
        		
        		alarmManager.cancel(pIntent);
        		alarmDialog.dismiss();
        		
        		alarmIsSet = false;
        		alarmRepeats = 0;
        		Saver saver = new Saver();
        		saver.execute("save");
          }
        });
        
        //show details of the existing reminder
        if(alarmIsSet){
        	String repeatinterval = "";
        	switch(alarmRepeats){
        	case 1:
        		repeatinterval = " that repeats <font color=\"" + color + "\"><b>Daily</b></font>";
        		break;
        	case 2:
        		repeatinterval = " that repeats <font color=\"" + color + "\"><b>Weekly</b></font>";
        		break;
        	case 3:
        		repeatinterval = " that repeats <font color=\"" + color + "\"><b>Monthly</b></font>";
        		break;
        	case 0:
        		repeatinterval = "";
        		break;
        	}
        	String AM_PM = "AM";
        	// Converts to 12-hour time: hour 0 shows as "12 AM", 12 as "12 PM" and 13 as "1 PM".
        	// Minutes under 10 get a leading zero, so 9:05 stays "9:05".
        	String alarmHour = String.format("%d", calendarSave.get(Calendar.HOUR_OF_DAY));
        	if (calendarSave.get(Calendar.HOUR_OF_DAY) >= 12) {
        		alarmHour = String.format("%d", calendarSave.get(Calendar.HOUR_OF_DAY)-12);
        		AM_PM = "PM";
        	}
        	if (alarmHour.contentEquals("0")) {
        		alarmHour = "12";
        	}
        	String alarmMinute = String.format("%d", calendarSave.get(Calendar.MINUTE));
        	if (calendarSave.get(Calendar.MINUTE) < 10) {
        		//add leading zero for display only
        		alarmMinute = String.format("0%d", calendarSave.get(Calendar.MINUTE));
        	}
        	CharSequence repstyledText = Html.fromHtml(String.format("There is an existing reminder set for <font color=\"" + color + "\"><b>" + 
        			alarmHour + ":" + alarmMinute + " " + AM_PM + "</b></font> on " +
        			"<font color=\"" + color + "\"><b>%d-%d-%d</b></font>" + repeatinterval + 
        			". You may delete the reminder to remove it or set a new reminder time to overwrite.", 
        			(calendarSave.get(Calendar.MONTH)+1), calendarSave.get(Calendar.DATE), calendarSave.get(Calendar.YEAR)));
        	TextView repeatInfo = (TextView)alarmDialog.findViewById(R.id.repeatInfo);
        	repeatInfo.setText(repstyledText);
        	repeatLinear.setVisibility(View.VISIBLE);
        }
        else{
        	repeatLinear.setVisibility(View.GONE);
        }
        alarmDialog.show();
	}

	/**
	 * A change of text colour applies to the current page at once and is saved immediately.
	 */
	protected void showSettings() 
    {
        // Create custom dialog
        final Dialog settingsDialog = new Dialog(this);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.settings);
 
        //check for which black or white text is to be used.
        // set value in radio buttons
        final RadioButton blackTxtRadioButton = (RadioButton)settingsDialog.findViewById(R.id.radio_black_text);
        final RadioButton whiteTxtRadioButton = (RadioButton)settingsDialog.findViewById(R.id.radio_white_text);
         
        //set remembered values
        blackTxtRadioButton.setChecked(this.blackTxtRadioButtonChecked);
        whiteTxtRadioButton.setChecked(this.whiteTxtRadioButtonChecked);
        
        final RadioGroup radioGroupSettings = (RadioGroup)settingsDialog.findViewById(R.id.radioGroupSettings);   	       
        radioGroupSettings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

        	@Override
        	public void onCheckedChanged(RadioGroup group, int checkedId) {
        		// Both flags come from the same checkedId, so at most one is true. A cleared group
        		// (-1) leaves both false, which takes the else branch and is saved as white (1).
        		blackTxtRadioButtonChecked = (checkedId == blackTxtRadioButton.getId());
        		whiteTxtRadioButtonChecked = (checkedId == whiteTxtRadioButton.getId());
        		if (blackTxtRadioButtonChecked) {
	                //the following js code calls js function "setStyles("lessonWhite","#FFFFFF");" in lessonpage.js
        			//I'm using js instead of tying styles into the html so if users clear data
        			//from settings panel, which clears js/css cache, the webview changes to black txt which will be unseen.
	                webViewLessons.loadUrl("javascript:setStyles('lessonWhite','#FFFFFF')");	
        		}
        		else {
	                //the following js code calls js function "setStyles("lessonBlack","#000000");" in lessonpage.js
	                webViewLessons.loadUrl("javascript:setStyles('lessonBlack','#000000')");
        		}
        		
        		//call here so changes are saved instantaneously. 
	            LessonSaver lessonsaver = new LessonSaver();
	            lessonsaver.execute("save");
        	}
        });
 
        settingsDialog.show();
    }
	
	protected void showInfo() {
        // Create custom dialog
        final Dialog infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(R.layout.info);
 
        //where we build custom listeners.
        Button InfoStore = (Button) infoDialog.findViewById(R.id.store);
		InfoStore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String storelink = getResources().getString(R.string.gcf_store);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(storelink));
				startActivity(i);
			}
        	
        });

        infoDialog.show();
	}
	
	/**
	 * Shares a plain-text message with the store and web addresses through the system chooser. If
	 * no app can receive it, nothing happens.
	 */
	protected void showShare() {
		  String storelink, apptitle, webaddress, shareText;
			final Resources res = this.getResources();
	        storelink = res.getString(R.string.gcf_store);
	        apptitle = res.getString(R.string.app_name);
	        webaddress = res.getString(R.string.gcf_web);
	        
	        shareText =  "I\'m learning a lot with the free app, " + "\"" + apptitle + ".\" You can find it " 
	        		+ "for Android here: " + storelink + " or visit " + webaddress + " for " 
	        		+ "even more free apps and other learning tools.";
	       
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			try {
				startActivity(Intent.createChooser(intent, "Select an action"));
			} catch (ActivityNotFoundException ex) {
			    //no app available to share with
			}
		
	}

	public void GotoStore(View view) {
	}

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }
    
    //-------------------
	// Alarm data save and load
	//-------------------
	public String LoadAlarmData () {
		// Restores reminder state from AlarmLogFile. A missing, unreadable or empty file gives the
		// defaults below.
		String FILENAME = this.AlarmLogFile;
		String records;
		
		try {
			FileInputStream fis = openFileInput(FILENAME);
			InputStreamReader in = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(in);
			// Only the first line is read; the save methods write a single line with no line
			// break.
			records = br.readLine();
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			//fall back to defaults when no data has been saved yet
			records = "0X0X0X0X0X0X0X0";
		} catch (IOException e) {
			e.printStackTrace();
			records = "0X0X0X0X0X0X0X0";
		} //IOException
		
		//catch an empty file
		if(records == null) records = "0X0X0X0X0X0X0X0";
		
		// A record with fewer than eight fields throws ArrayIndexOutOfBoundsException, and a
		// non-numeric field throws NumberFormatException. Neither is caught here.
		String [] Records = records.split("X");

		if (Integer.valueOf(Records[0]) == 1) this.alarmIsSet = true;
		else this.alarmIsSet = false;
		
		this.alarmRepeats = Integer.valueOf(Records[1]);
		
		this.calendarSave.set(Calendar.YEAR, Integer.valueOf(Records[2]));
		this.calendarSave.set(Calendar.MONTH, Integer.valueOf(Records[3]));
		this.calendarSave.set(Calendar.DATE, Integer.valueOf(Records[4]));
		this.calendarSave.set(Calendar.HOUR_OF_DAY, Integer.valueOf(Records[5]));
		this.calendarSave.set(Calendar.MINUTE, Integer.valueOf(Records[6]));
		this.calendarSave.set(Calendar.SECOND, Integer.valueOf(Records[7]));
	
		return "loaded";
	} //LoadData
		
	
	public String SaveAlarmData () {
		int alarmset = 0;
		if (alarmIsSet) alarmset = 1;

		int alarmrepeat = this.alarmRepeats;
			
		String FILENAME = this.AlarmLogFile;
		    // Eight "X"-separated integers: set flag (1 or 0), repeat code, then year, Calendar
		    // month (0-based), day, hour of day, minute and second. A weekly reminder at 14:05
		    // writes "1X2X", the date fields, then "14X5X0". LoadAlarmData reads the fields by
		    // position.
		    String records = String.format("%dX%dX%dX%dX%dX%dX%dX%d",alarmset,alarmrepeat,
		    		this.calendarSave.get(Calendar.YEAR),this.calendarSave.get(Calendar.MONTH),
		    		this.calendarSave.get(Calendar.DATE),this.calendarSave.get(Calendar.HOUR_OF_DAY),
					this.calendarSave.get(Calendar.MINUTE),this.calendarSave.get(Calendar.SECOND));
		    
		    FileOutputStream fos;
			try {
		// MODE_PRIVATE replaces the file on each save, so it only ever holds the latest record.
		fos = openFileOutput(FILENAME, MODE_PRIVATE);
		    fos.write(records.getBytes());
		    fos.close();		    
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    return "saved";
	} //SaveData
	
	//----------------------------------------------
	// Lesson data save and load
	//----------------------------------------------

	public String LoadLessonData () {
		// Restores the saved lesson into lessonNumTemp, along with the text colour. A missing,
		// unreadable or empty file gives lesson 1 with black text.
		String FILENAME = this.LessonLogFile;
		String records;

		try {
			FileInputStream fis = openFileInput(FILENAME);
			InputStreamReader in = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(in);
			records = br.readLine();
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			//fall back to defaults when no data has been saved yet
			records = "1X0X0X0";
		} catch (IOException e) {
			e.printStackTrace();
			records = "1X0X0X0";
		} //IOException

		//catch an empty file
		if(records == null) records = "1X0X0X0";

		String [] Records = records.split("X");

		this.lessonNumTemp = Integer.valueOf(Records[0]);

		// 0 means black text and 1 white; any other value is treated as white.
		switch (Integer.valueOf(Records[1])) {
			case 0:
				this.blackTxtRadioButtonChecked = true;
				this.whiteTxtRadioButtonChecked = false;
				break;
			case 1:
				this.whiteTxtRadioButtonChecked = true;
				this.blackTxtRadioButtonChecked = false;
				break;
			default:
				//forces white text
				this.whiteTxtRadioButtonChecked = true;
				this.blackTxtRadioButtonChecked = false;
				break;
		}

		// Records[2] and Records[3] are not read; the scroll values come from the WebView as it
		// stands.
		this.webViewLessonsScrollX = this.webViewLessons.getScrollX();
		this.webViewLessonsScrollY = this.webViewLessons.getScrollY();

		this.LessonStatus = "loaded";

		return "loaded";
	} //LoadLessonData


	public String SaveLessonData () {
		String FILENAME = this.LessonLogFile;

		int txtColor;

		if (this.blackTxtRadioButtonChecked) { txtColor = 0; }
		else txtColor = 1;

		// One line of "X"-separated fields: lesson number, text colour (0 black, 1 otherwise),
		// scroll X, scroll Y. Lesson 3 with white text scrolled to 0,120 writes "3X1X0X120".
		// LoadLessonData reads the fields by position, so the order must stay in step.
		String records = String.format("%dX%dX%dX%d",this.lessonNum,txtColor,
				this.webViewLessonsScrollX, this.webViewLessonsScrollY);

		FileOutputStream fos;
		try {
			fos = openFileOutput(FILENAME, MODE_PRIVATE);
			fos.write(records.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "saved";
	} //SaveData


	//----------------------------------
	// Lesson Loader. Async Task
	//----------------------------------
	private class LessonLoader extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return LoadLessonData();
		}


		@Override
	    protected void onPostExecute(String result) {

			// lessonNum holds the lesson shown in this run, 1 on a fresh start. The continue
			// prompt appears only when the saved lesson is further on; otherwise the current
			// lesson is reloaded, so a saved 1 on a fresh start loads lesson 1 without asking.
			if (lessonNumTemp > lessonNum) {
				ContinueLesson();
			}
			else {
				LoadURL(lessonNum - 1);
			}

		}
	}



	
	//----------------------------------
	// Lesson Saver. Async Task
	//----------------------------------
	private class LessonSaver extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
				
			webViewLessons = (WebView)findViewById(R.id.webViewLessons);
			webViewLessonsScrollX = webViewLessons.getScrollX();
			webViewLessonsScrollY = webViewLessons.getScrollY();

			return SaveLessonData();
		}


		@Override
	    protected void onPostExecute(String result) {
	    }
	}
	
	
 
	
	//----------------------------------
	// Loader. Async Task
	//----------------------------------
	private class Loader extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			
			return LoadAlarmData();
		}
		
		
		@Override
	    protected void onPostExecute(String result) {
	    }
	}
	
	//----------------------------------
	// Saver. Async Task
	//----------------------------------
	private class Saver extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			
			return SaveAlarmData();
		}


		@Override
	    protected void onPostExecute(String result) {
	    }
	}

}
