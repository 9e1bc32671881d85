/*
 * Builds the wallpaper's settings screen from a preference resource and keeps the shown summaries,
 * and several static fields of SunsetClock, in step with the default SharedPreferences. onCreate
 * reads the stored values once, shows or hides dependent options according to each enable
 * checkbox, and applies the text color, size and font. After that, onSharedPreferenceChanged
 * repeats the matching step for each key that changes. The text style choices are also written
 * back under separate keys ("textsize", "color", "font") through one shared editor. A background
 * image picked from the gallery is handled in onActivityResult, and the static bgImageState tells
 * a list background apart from a picked image.
 */
package galsavio.analog_clock_live_wallpaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

public class PhotoSettings extends PreferenceActivity implements OnSharedPreferenceChangeListener, OnPreferenceClickListener  {
	
	/**
	 * Cached by findPreference in onCreate; the summary and apply methods call setSummary on them,
	 * so they must be looked up before any of those methods runs.
	 */
	private ListPreference foregroundPref, backgroundPref, starsColorPref, textSizePref,textColorPref,textFontPref;
	SeekBarPreference clockRatePref, textRatePref;
	private CheckBoxPreference digiFormatPref;
	SharedPreferences preferences;
	private Preference textNamePref;
	private MyImagePreference sharingPref;	
	private ListPreference digiFontPref;
	private AmbilWarnaPreference digiColorPref;
	private PreferenceCategory textCategory,starsCategory,digiCategory;
	/**
	 * Created once in onCreate and reused by the apply methods and the name dialog; each write is
	 * committed at once.
	 */
	private Editor prefEditor;
	// 1 when the chosen background comes from the list, 0 when a picked image is used
	public static int bgImageState=0;
	static Bitmap backgroundBitmap;
	/**
	 * Set by applyTextFont. It equals the list value except for "7" and "8", which give 8 and 7.
	 */
	static int fontIndex=0;
	/**
	 * Bound to this activity; onResume and onPause pass their lifecycle calls on to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The preference hierarchy must be inflated before the findPreference calls below can find
		// anything.
		addPreferencesFromResource(R.xml.pref);
		setContentView(R.layout.preference_main);
		
		// A cached ad is shown only if LunchSettings already holds one that is ready. The next ad
		// is then loaded into LunchSettings.loadedAd, with one retry if the first load fails, and
		// adTimer is started.
		if(LunchSettings.adsEnabled){
			if(LunchSettings.loadedAd != null && LunchSettings.loadedAd.isReady()){
				LunchSettings.loadedAd.show();
				startAppAd.loadAd(new AdEventListener(){			    	    
					public void onReceiveAd(Ad ad) {		
						LunchSettings.loadedAd=ad;			        	
					}

					public void onFailedToReceiveAd(Ad ad) {
						startAppAd.loadAd(new AdEventListener(){			    	    
							public void onReceiveAd(Ad ad) {		
								LunchSettings.loadedAd=ad;			        	
							}
							public void onFailedToReceiveAd(Ad ad) {
							}
						});	
					}
				});
				LunchSettings.adTimer.start();
			}
		}
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered here and unregistered in onDestroy, so summaries follow changes only while
		// this activity exists.
		preferences.registerOnSharedPreferenceChangeListener(this);		
		prefEditor = preferences.edit();
		
		foregroundPref = (ListPreference) findPreference("foreground");
		backgroundPref = (ListPreference) findPreference("back_ground");
		clockRatePref = (SeekBarPreference) findPreference("clockrate");
		textRatePref = (SeekBarPreference) findPreference("textrate");
		starsColorPref = (ListPreference) findPreference("starscolor");
		textNamePref = findPreference("text_name");
		textSizePref = (ListPreference) findPreference("text_size");
		textColorPref = (ListPreference) findPreference("text_color");
		textFontPref = (ListPreference) findPreference("text_font");
		textCategory = (PreferenceCategory) findPreference("cate4");
		digiCategory = (PreferenceCategory) findPreference("cate5");
		digiColorPref = (AmbilWarnaPreference) findPreference("digi_color");
		digiFormatPref = (CheckBoxPreference) findPreference("format_12_24");
		digiFontPref = (ListPreference) findPreference("digi_font");		
		// The fallback "0" matches the one used in onSharedPreferenceChanged, so both paths show
		// the same summary when the key is unset.
		updateDigiFontSummary(preferences.getString("digi_font", "0"));
		
		// Dependent options are added or removed so they are visible only while their feature is
		// enabled. onSharedPreferenceChanged repeats the same blocks when the checkbox is toggled.
		if(preferences.getBoolean("digi_enable", true)){
			digiCategory.addPreference(digiColorPref);
			digiCategory.addPreference(digiFormatPref);
			digiCategory.addPreference(digiFontPref);		
		}else{
			digiCategory.removePreference(digiColorPref);
			digiCategory.removePreference(digiFormatPref);
			digiCategory.removePreference(digiFontPref);
			
		}
		
		if(preferences.getBoolean("text_enable", true)){
			textCategory.addPreference(textNamePref);
			textCategory.addPreference(textSizePref);
			textCategory.addPreference(textColorPref);
			textCategory.addPreference(textFontPref);
			
		}else{
			textCategory.removePreference(textNamePref);
			textCategory.removePreference(textSizePref);
			textCategory.removePreference(textColorPref);
			textCategory.removePreference(textFontPref);
			// With text disabled the name is cleared, so SunsetClock draws no text even though
			// "name" stays stored.
			SunsetClock.clockText = "";
		}
		
		// Looked up here, before the stars block below uses it.
		starsCategory = (PreferenceCategory) findPreference("cate1");
		
		if(preferences.getBoolean("stars", true)){
			starsCategory.addPreference(starsColorPref);
		}else{
			starsCategory.removePreference(starsColorPref);
			
		}
		
		// Applied at startup so SunsetClock receives the stored style before any change is made.
		// Each call also rewrites its own copy key. For example, size default "1" sets textSize to
		// 26 and stores "textsize" = "1".
		applyTextColor(preferences.getString("text_color", "0"),getApplicationContext());
		applyTextSize(preferences.getString("text_size", "1"));
		applyTextFont(preferences.getString("text_font", "0"),getApplicationContext());
		
		// Opens managed dialog 0, which onCreateDialog builds and onPrepareDialog clears.
		// Returning false leaves the click unconsumed.
		textNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		
			public boolean onPreferenceClick(Preference pref) {			
				showDialog(0);
				return false;
			}
		});
		
		
		
		
		
		updateBackgroundSummary(preferences.getString("back_ground", "0"));
		updateClockSummary(preferences.getString("foreground", "1"));
		// The seek bar values are stored as ints with default 255 and shown as plain numbers.
		updateClockRateSummary(Integer.toString(preferences.getInt("clockrate", 255)));
		updateTextRateSummary(Integer.toString(preferences.getInt("textrate", 255)));
		updateStarsSummary(preferences.getString("starscolor", "0"));
		
		// The image picker and sharing entries share this class's onPreferenceClick, which tells
		// them apart by identity and key.
		findPreference("bgImagePref").setOnPreferenceClickListener(this);
		sharingPref = (MyImagePreference) findPreference("sharing");
		sharingPref.setOnPreferenceClickListener(this); 
		sharingPref.imageResId= R.drawable.share1;
		
		// Choosing from the list switches away from a picked image. The cached bitmap is dropped,
		// the state is set to 1, and putString with null removes "bgImagePref". The change
		// callback then finds the key absent, so the state stays 1.
		backgroundPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			
			public boolean onPreferenceClick(Preference preference) {
				SunsetClock.background = null;
				bgImageState = 1;
				preferences.edit().putString("bgImagePref", null).commit();
				
				
				return false;
			}
		}
		);
		
	}
	
	/**
	 * Maps the stored index "0".."7" to a font name for the summary only; no typeface is loaded
	 * here. Any other value leaves the name empty, so only the prefix and colon show.
	 */
	private void updateDigiFontSummary(String valueStr) {
       String summary = "";
      
      if (valueStr.equals("0")) {
    	   summary = getString(R.string.AgentOrange_Font);
       } else if (valueStr.equals("1")) {
    	   summary = getString(R.string.Angles_Font);
       }else if (valueStr.equals("2")) {
     	  summary = getString(R.string.molten_Font);
       }else if (valueStr.equals("3")) {
     	  summary = getString(R.string.caveman_Font);    	  
       }else if (valueStr.equals("4")) {
           summary = getString(R.string.From_Cartoon_Blocks_Font);
       }else if (valueStr.equals("5")) {
       	  summary = getString(R.string.Montague_Font);
       }else if (valueStr.equals("6")) {
      	  summary = getString(R.string.North_Face_Font);
       }else if (valueStr.equals("7")) {
           summary = getString(R.string.Wedgie_Regular_Font);
       }
       	
       digiFontPref.setSummary(getString(R.string.text_font_summary_prefix)+":"+summary);
        
		
	}
	/**
	 * For "0".."10" this loads the matching TTF from assets into SunsetClock.textTypeface and
	 * records fontIndex. It then stores the value under "font" and sets the summary. An unknown
	 * value keeps the previous typeface and index but still writes "font" and shows an empty name.
	 */
	protected void applyTextFont(String valueStr,Context context) {
		String summary="";
		
		  if (valueStr.equals("0")) {
			  fontIndex  = 0;
			  summary = getString(R.string.AgentOrange_Font);
			  	SunsetClock.textTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/AgentOrange.ttf");
		       } else if (valueStr.equals("1")) {
		    	     fontIndex  = 1;
		      	  		summary = getString(R.string.Angles_Font);
		      	  	SunsetClock.textTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/Angles Octagon.ttf");
		       } else if (valueStr.equals("2")) {
		    	     fontIndex  = 2;
		      	    	summary = getString(R.string.MissedYou_Font);
		      	    SunsetClock.textTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/IMissedYou.ttf");
		       } else if (valueStr.equals("3")) {
		    	     fontIndex  = 3;
		    	    	summary = getString(R.string.Magic_Font);
		    	SunsetClock.textTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/MagicSchoolOne.ttf");    	    	  
		       } else if (valueStr.equals("4")) {
		    	     fontIndex  = 4;
		              summary = getString(R.string.Wizards_Font);
		              SunsetClock.textTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/Wizards Magic.ttf");
		       } else if (valueStr.equals("5")) {
		    	     fontIndex  = 5;
		    	    	 summary = getString(R.string.Marooned_Font);
		    	    	 SunsetClock.textTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/MaroonedOnMarsBB.ttf");
		       }
		       else if (valueStr.equals("6")) {
		    	     fontIndex  = 6;
		              summary = getString(R.string.Acha_Font);
		              SunsetClock.textTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/Achafont.ttf");
		       } else if (valueStr.equals("7")) {
		    	   fontIndex  = 8;
		         summary = getString(R.string.dark_roast_Font);
		         SunsetClock.textTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/dark roast.ttf");
		       } else if (valueStr.equals("8")) {
			    	fontIndex  = 7;
			        summary = getString(R.string.Chocolate_Font);
			        SunsetClock.textTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/ChocolateDropsNF.ttf");
		       }
		       else if (valueStr.equals("9")) {
		    	   fontIndex  = 9;
		         summary = getString(R.string.molten_Font);
		         SunsetClock.textTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/molten.ttf");
		       }
		       else if (valueStr.equals("10")) {
		    	   fontIndex  = 10;
		         summary = getString(R.string.caveman_Font);
		         SunsetClock.textTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/caveman_.ttf");
		       }
		       // "font" is a separate key from "text_font". Its commit fires
		       // onSharedPreferenceChanged with a key that no branch matches, so this does not
		       // call itself again. The same holds for "textsize" and "color".
		       prefEditor.putString("font", valueStr); 
		       prefEditor.commit();
		       textFontPref.setSummary(getString(R.string.text_font_summary_prefix)+":"+summary);
		       
		       
		       
	}

	/**
	 * "0", "1" and "2" set SunsetClock.textSize to 18, 26 and 32. Other values keep the previous
	 * size, store the value under "textsize" and show an empty summary name.
	 */
	protected void applyTextSize(String valueStr) {
		String summary="";
		
	if (valueStr.equals("0")) {
				summary = getString(R.string.size_small);
                SunsetClock.textSize = 18;
            } else if (valueStr.equals("1")) {
                SunsetClock.textSize = 26;
                summary = getString(R.string.size_medium);
            } else if (valueStr.equals("2")) {
                SunsetClock.textSize = 32;
                summary = getString(R.string.size_large);
            }
	
	prefEditor.putString("textsize", valueStr); 
    prefEditor.commit();
	
	textSizePref.setSummary(getString(R.string.text_size_summary_prefix)+":"+summary);
		
	}

	/**
	 * Public and given a Context, so its strings come from that context rather than from this
	 * activity. Values "0".."6" map to the Color constants white, cyan, gray, green, yellow, blue
	 * and red. Other values keep the previous color.
	 */
	public void applyTextColor(String valueStr, Context context) {
		String summary="";
		
	if (valueStr.equals("0")) {
                SunsetClock.textColor = Color.WHITE;
                summary = context.getString(R.string.color_white);
            } else if (valueStr.equals("1")) {
                SunsetClock.textColor = Color.CYAN;
                summary = context.getString(R.string.color_cyan);
            } else if (valueStr.equals("2")) {
                SunsetClock.textColor = Color.GRAY;
                summary = context.getString(R.string.color_gray);
            } else if (valueStr.equals("3")) {
                SunsetClock.textColor = Color.GREEN;
                summary = context.getString(R.string.color_green);
            } else if (valueStr.equals("4")) {
                SunsetClock.textColor = Color.YELLOW;
                summary = context.getString(R.string.color_yellow);
            } else if (valueStr.equals("5")) {
                SunsetClock.textColor = Color.BLUE;
                summary = context.getString(R.string.color_blue);
            } else if (valueStr.equals("6")) {
                SunsetClock.textColor = Color.RED;
                summary = context.getString(R.string.color_red);
            }
	
	prefEditor.putString("color", valueStr); 
    prefEditor.commit();
	
    textColorPref.setSummary(context.getString(R.string.text_color_summary_prefix)+":"+summary);
        
		
		
	}

	/**
	 * Sets the summary only; SunsetClock's star color is not touched here. Values "0".."3" are
	 * known; anything else shows an empty name.
	 */
	private void updateStarsSummary(String valueStr) {
        String summary = "";
        
        if (valueStr.equals("0")) {
            summary = getString(R.string.star_color_1);
           
        } else if (valueStr.equals("1")) {
            summary = getString(R.string.Star_color_2);
          } else if (valueStr.equals("2")) {
              summary = getString(R.string.Star_color_3);
             
          }else if (valueStr.equals("3")) {
              summary = getString(R.string.Star_color_4);
            }
        	
        starsColorPref.setSummary(getString(R.string.stars_summary_prefix)+":"+summary);
        
    }
	
	/**
	 * Value n from "0" to "16" shows clock_(n+1), e.g. "4" shows clock_5. This summary uses ": "
	 * as its separator, unlike the others.
	 */
	private void updateClockSummary(String valueStr) {
        String summary = "";
        if (valueStr.equals("0")) {
            summary = getString(R.string.clock_1);
        } else if (valueStr.equals("1")) {
            summary = getString(R.string.clock_2);
        } else if (valueStr.equals("2")) {
            summary = getString(R.string.clock_3);
        } else if (valueStr.equals("3")) {
            summary = getString(R.string.clock_4);
        } else if (valueStr.equals("4")) {
            summary = getString(R.string.clock_5);
        } else if (valueStr.equals("5")) {
            summary = getString(R.string.clock_6);
        } else if (valueStr.equals("6")) {
            summary = getString(R.string.clock_7);
        } else if (valueStr.equals("7")) {
            summary = getString(R.string.clock_8);
        } else if (valueStr.equals("8")) {
            summary = getString(R.string.clock_9);
        } else if (valueStr.equals("9")) {
            summary = getString(R.string.clock_10);
        } else if (valueStr.equals("10")) {
            summary = getString(R.string.clock_11);
        } else if (valueStr.equals("11")) {
            summary = getString(R.string.clock_12); 
        } else if (valueStr.equals("12")) {            
            summary = getString(R.string.clock_13);
        } else if (valueStr.equals("13")) {
            summary = getString(R.string.clock_14);
        } else if (valueStr.equals("14")) {
            summary = getString(R.string.clock_15);
        } else if (valueStr.equals("15")) {
            summary = getString(R.string.clock_16);
        } else if (valueStr.equals("16")) {
            summary = getString(R.string.clock_17);
        } 
        foregroundPref.setSummary(getString(R.string.clock_summary_prefix)+": "+summary);
        
    }
	
	/**
	 * Value n from "0" to "13" shows background_(n+1), e.g. "13" shows background_14; any other
	 * value shows only the prefix.
	 */
	private void updateBackgroundSummary(String valueStr) {
        String summary = "";
        
        if (valueStr.equals("0")) {
            summary = getString(R.string.background_1);
           
        } else if (valueStr.equals("1")) {
            summary = getString(R.string.background_2);
          } else if (valueStr.equals("2")) {
        	  summary =  getString(R.string.background_3);
             
          }
          else if (valueStr.equals("3")) {
              summary = getString(R.string.background_4);
          
            }   
          else if (valueStr.equals("4")) {
        	  summary =getString(R.string.background_5);
          
            } 
          else if (valueStr.equals("5")) {
        	  summary = getString(R.string.background_6);
          
            } 
          else if (valueStr.equals("6")) {
        	  summary =getString(R.string.background_7);
          
            }
          
          else if (valueStr.equals("7")) {
        	  summary = getString(R.string.background_8);
          
            }
          
          else if (valueStr.equals("8")) {
        	  summary =getString(R.string.background_9);
          
            }
          else if (valueStr.equals("9")) {
        	  summary = getString(R.string.background_10);
          
            }
          else if (valueStr.equals("10")) {
        	  summary =getString(R.string.background_11);
          
            }
          else if (valueStr.equals("11")) {
        	  summary = getString(R.string.background_12);
          
            }
          else if (valueStr.equals("12")) {
        	  summary =getString(R.string.background_13);
          
            }
          
          else if (valueStr.equals("13")) {
        	  summary = getString(R.string.background_14);
          
            }
          
          
        backgroundPref.setSummary(getString(R.string.background_summary_prefix)+":  "+summary);
        
    }
	
	/**
	 * Both rate summaries show the raw stored int, e.g. 255.
	 */
	private void updateClockRateSummary(String valueStr) {
        
        clockRatePref.setSummary(valueStr);
    }
	
	private void updateTextRateSummary(String valueStr) {
        
        textRatePref.setSummary(valueStr);
    }
	
	@Override
    protected void onDestroy() {
        // Stops change callbacks from reaching this activity once it is destroyed.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
	
	

	/**
	 * Runs after every commit to the default preferences, including the commits this class makes
	 * itself. List branches read the new value from the ListPreference, while digi_font reads it
	 * from sharedPreferences.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		
		if (key.equals("foreground")) {
			updateClockSummary(foregroundPref.getValue());
		}
		else if (key.equals("back_ground")) {
			// Picking a list background clears the cached SunsetClock.background and marks the
			// list as the source (state 1).
			String valueStr=backgroundPref.getValue();
			SunsetClock.background = null;
			bgImageState = 1;
			updateBackgroundSummary(valueStr);
			
		}
		else if (key.equals("clockrate")) {
			// The clock rate only updates its summary here, while the text rate is also pushed to
			// SunsetClock.textRate.
			updateClockRateSummary(Integer.toString(sharedPreferences.getInt("clockrate", 255)));
		}
		
		else if (key.equals("textrate")) {
			
			SunsetClock.textRate = sharedPreferences.getInt("textrate", 255);
			
			updateTextRateSummary(Integer.toString(sharedPreferences.getInt("textrate", 255)));
		}
		
		else if (key.equals("starscolor")) {
			updateStarsSummary(starsColorPref.getValue());
		}
		
		else if (key.equals("bgImagePref")) {
			
			// Fires both when a gallery path is stored and when the key is removed. Only a stored
			// path switches to the picked image.
			if (sharedPreferences.contains("bgImagePref"))
				bgImageState = 0;
			
			
		}
		else if (key.equals("stars")) {
			// Same show/hide rule as in onCreate, applied when the checkbox is toggled.
			if(sharedPreferences.getBoolean("stars", true)){
				starsCategory.addPreference(starsColorPref);
			}else{
				starsCategory.removePreference(starsColorPref);
				
			}
			
			
		}
		
		else if (key.equals("text_enable")) {
			if(sharedPreferences.getBoolean("text_enable", true)){
				textCategory.addPreference(textNamePref);
				textCategory.addPreference(textSizePref);
				textCategory.addPreference(textColorPref);
				textCategory.addPreference(textFontPref);
			}else{
				textCategory.removePreference(textNamePref);
				textCategory.removePreference(textSizePref);
				textCategory.removePreference(textColorPref);
				textCategory.removePreference(textFontPref);
				SunsetClock.clockText = "";
				
			}
			
			
		}
		else if (key.equals("text_size")) {
			applyTextSize(textSizePref.getValue());
			
		}
		else if (key.equals("text_color")) {
			applyTextColor(textColorPref.getValue(), getApplicationContext());
			
		}
		
		else if (key.equals("text_font")) {
			applyTextFont(textFontPref.getValue(), getApplicationContext());
			
		}
		
		else if (key.equals("digi_enable")) {
			// Reads through the preferences field rather than the callback parameter.
			if(preferences.getBoolean("digi_enable", true)){
				digiCategory.addPreference(digiColorPref);
				digiCategory.addPreference(digiFormatPref);
				digiCategory.addPreference(digiFontPref);		
			}else{
				digiCategory.removePreference(digiColorPref);
				digiCategory.removePreference(digiFormatPref);
				digiCategory.removePreference(digiFontPref);
				
			}
			
			
		}
		
		else if (key.equals("digi_font")) {
			
			updateDigiFontSummary(sharedPreferences.getString("digi_font", "0"));
			
			
		}
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() ==0)) {
		
			
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The sharing entry opens the share chooser; any other entry starts a gallery pick. Request
	 * code 1 is used only for "bgImagePref", and onActivityResult acts only on code 1. Returning
	 * true consumes the click.
	 */
	@Override
	public boolean onPreferenceClick(Preference pref) {
		if(pref == sharingPref){
			shareApp();
		}else{
			Intent intent = new Intent( Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			int imgCode = 0;
			if (pref.getKey().equals("bgImagePref")) {
				intent.setType("image/*");
				imgCode = 1;
			}
			try {
				startActivityForResult(intent, imgCode);
			} catch (ActivityNotFoundException e) {
				// With no activity able to handle the pick, only a warning is logged and nothing
				// changes.
				Log.w("Here is an Error", e.getMessage());

			}
		}
		return true;
	}
	
	/**
	 * On success with code 1, the picked item's URI string is resolved to a file path by
	 * BackgroundLoader. The path is stored under "bgImagePref", which also fires the change
	 * callback that sets the state to 0. A null path shows a toast and falls back to the list
	 * (state 1). A cancelled pick changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {	
				if (data != null) {
					
					String imagePath = BackgroundLoader.getImagePath(getBaseContext(), data.toUri(0));
						if (imagePath != null) {
								Editor editor = findPreference("bgImagePref").getEditor();
								editor.putString("bgImagePref", imagePath).commit();
								
					            bgImageState = 0;
				            
				            		            
				}else{
					 Toast.makeText(getApplicationContext(), "Image path is null",Toast.LENGTH_LONG).show();
					
		             bgImageState = 1;
				}
			      }
			}
		}
	}
	
	/**
	 * Only id 0 produces a dialog; any other id returns null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
		
        switch (id) {        
	        case 0:
	            dialog = createNameDialog();
	            break;        
        }
        return dialog;
    }
	/**
	 * Runs each time the dialog is shown, so earlier input is cleared. The EditText is found by
	 * the id 0 given to it in createNameDialog.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
    	case 0:
    		EditText nameEdit = dialog.findViewById(0);
    		nameEdit.setText("");        	
    		break;    		
    	default:
    		break;	
        }
    }
	/**
	 * The name is typed into a plain EditText. Ok sets SunsetClock.clockText at once, stores it
	 * under "name" and echoes it in a toast. Cancel does nothing.
	 */
	private Dialog createNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Hello User");
		builder.setMessage("What is your name:");

		final EditText nameEdit = new EditText(this);
		nameEdit.setId(0);
		builder.setView(nameEdit);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				SunsetClock.clockText = nameEdit.getText().toString(); 
				Log.d("DialogActivity", "User name: "+ SunsetClock.clockText); 
					
				prefEditor.putString("name",nameEdit.getText().toString()); 
				prefEditor.commit();
				Toast.makeText(getApplicationContext(), SunsetClock.clockText,
						9).show();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		return builder.create();
	}
	/**
	 * Sends plain text made of the prefix and content strings, with share_title as subject,
	 * through a chooser titled with this activity's title.
	 */
	private void shareApp() {
		 
		 
		 String shareTitle = getString(R.string.share_title);
		 String shareTextPrefix = getString(R.string.share_text_prefix);
		 String shareTextContent = getString(R.string.share_text_content);
		 
		   Intent shareIntent = new Intent(Intent.ACTION_SEND);
		  shareIntent.setType("text/plain");
		  shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		  shareIntent.putExtra(Intent.EXTRA_TEXT,shareTextPrefix+shareTextContent);
		  
		  startActivity(Intent.createChooser(shareIntent, getTitle()));
		  
		 }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		
	}
	
	
	@Override
	public void onResume()
	{
	   super.onResume();
	   // Forwards the lifecycle to the ad object; onPause does the same below.
	   startAppAd.onResume();
		
		
	}
	@Override
	public void onPause()
	{
	    super.onPause();
		startAppAd.onPause();
	
		
	}
	

}
