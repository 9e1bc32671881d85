/*
 * Runs an analog clock live wallpaper. Each frame paints a background, a clock face with rotated
 * hands, an optional caption and digital time, and fading star particles left by touches. A
 * Handler message loop calls drawFrame, which reposts itself every 30 ms as long as a canvas can
 * be locked; the visibility and surface callbacks start or stop that loop. Shared preferences
 * choose the face set, background, star colour, fonts, colours and opacities, and the engine's
 * change listener reloads the matching bitmaps or paints. Caption settings, opacities, screen size
 * and any user photo sit in static fields, so every engine instance reads and writes the same
 * values.
 */
package galsavio.analog_clock_live_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The service keeps only a reference to its latest engine. All drawing state lives in ClockEngine,
 * except the static fields below, which every engine shares.
 */
public class SunsetClock extends WallpaperService {

    /**
     * Alpha values from 0 to 255, read from the clockrate and textrate preferences with a default
     * of 255, which is opaque. The face and hands use clockRate and the caption uses textRate.
     */
    public static int clockRate, textRate;
    /**
     * These start as the display metrics size. onSurfaceChanged then stores the shorter surface
     * side as screenWidth and the longer side as screenHeight, whatever the orientation.
     * loadBackground and scaleToScreen size their bitmaps from these values.
     */
    private static int screenWidth, screenHeight;
    static int wallpaperIndex = 0; 

    /**
     * User-chosen photo, already scaled by scaleToScreen. While it is non-null, drawBackground
     * paints it instead of the engine's own built-in background field of the same name.
     */
    public static Bitmap background = null;
    /**
     * Caption drawn below the dial. It holds the name preference when text_enable is on and the
     * empty string otherwise.
     */
    static String clockText = "ENTER TEXT" ;
    static int textColor = Color.WHITE;
    /**
     * Caption size in pixels. setTextSizePref replaces this starting value of 40 with 18, 26 or
     * 32.
     */
    static int textSize = 40;
    /**
     * Stays null until setFont matches a value. A null typeface on a Paint means the default font.
     */
    static Typeface textTypeface = null;
    static boolean unusedFlag = false;

	static final Bitmap defaultBackground = PhotoSettings.backgroundBitmap;
	private ClockEngine engine;
	
	@Override
	public void onCreate()
	{
	    super.onCreate();
	}

	@Override
	public Engine onCreateEngine()
	{
		// Each call builds a fresh engine and overwrites the stored reference. Engines made
		// earlier are not touched here.
		engine = new ClockEngine();
		return engine;
	}

	@Override
    public void onDestroy() {
        engine = null;
        super.onDestroy();
    }

    /**
     * One engine drives one wallpaper surface. It listens to preference changes so it can reload
     * assets, and it passes touches both to its own particle code in onTouchEvent and to a
     * GestureDetector. Per-engine state lives in the fields below. The static fields of
     * SunsetClock are shared, so two engines overwrite each other's screen size and user photo.
     */
    class ClockEngine extends Engine implements 
	SharedPreferences.OnSharedPreferenceChangeListener , GestureDetector.OnGestureListener {

        /**
         * Live star particles. drawStars updates and draws them once per frame, and onTouchEvent
         * appends to the list.
         */
        private ArrayList<Particle> particles = new ArrayList<Particle>();
        /**
         * Holds at most two faded particles. onTouchEvent uses its size only as a count and then
         * empties it, so its entries are never drawn.
         */
        private ArrayList<Particle> removedParticles = new ArrayList<Particle>();
        /**
         * Bounds of the sample string "00 : 00 : 00" measured in the digital font. digitalWidth is
         * the width of those bounds and is used to centre the digital time.
         */
        private Rect digitalBounds;
        private Paint digitalPaint, bgPaint;
        private int digitalColor, digitalWidth;
        private boolean starsEnabled, use24Hour, digitalEnabled;
        /**
         * Downward shift in pixels for everything drawClock draws inside its translated block. The
         * constructor picks it from the screen density.
         */
        private int topOffset;
        
        private WindowManager windowManager;
        private int surfaceHeight;
        private int canvasWidth, canvasHeight;
        private int frameCount;
        float xOffset;
        private Paint starPaint;
        private GestureDetector gestureDetector;
        private float downX, downY;
        /**
         * Size of the hour hand bitmap. drawClock refreshes these every frame and passes them as
         * the pivot size for all three hands.
         */
        private int clockWidth, clockHeight;
        private int hours, minutes, seconds;
        private String amPm;
        /**
         * Four star images of one colour, indexed by a particle's type, so that type has to lie
         * between 0 and 3.
         */
        private Bitmap[] starBitmaps = new Bitmap[4];
        private float xPixelOffsetF = 0;
        private String starsColorPref, foregroundPref, backgroundPref;
        private Bitmap faceBitmap , hourHandBitmap , minuteHandBitmap , secondHandBitmap, background;
        /**
         * Delay in milliseconds between the end of one frame and the start of the next. 30 ms
         * allows at most about 33 frames per second, and fewer when drawing takes longer.
         */
        private int frameDelay = 30;
        Point touchPoint = new Point();
        private String bgImagePath;
        private String bgPrefKey = "bgImagePref";
        /**
         * Mirrors the last value passed to onVisibilityChanged. drawBackground and drawClock paint
         * nothing while it is false.
         */
        private boolean visible = true;
        /**
         * Path of the user photo, or null when the built-in backgrounds are in use. It is set only
         * through setBackgroundPath.
         */
        private String userBgPath = null;
        /**
         * Last wallpaper offsets from onOffsetsChanged, in the range 0 to 1, used to pan a wide
         * user photo. bgX and bgY hold the resulting pixel positions.
         */
        private float xFraction = 0;
        private float yFraction = 0;
        private int bgX = 0; 
        private int bgY = 0;
        /**
         * Milliseconds in a day, 86,400,000. drawClock uses it to fold local time down to time
         * since midnight.
         */
        private long dayMillis = 24*60*60*1000;
        /**
         * Degrees per unit on the dial: 30 per hour and 6 per minute. The second hand reuses the 6
         * degree scale.
         */
        private float hourScale = 360/12f, minuteScale = 360/60f;
        private Typeface digitalTypeface;
        /**
         * A message with what 0 means draw one frame. The no-argument Handler binds to the Looper
         * of the thread that builds the engine, so frames are drawn on that thread. drawFrame
         * reposts message 0 to keep the loop going.
         */
        private Handler handler = new Handler ()
	       {
	            @Override
	            public void handleMessage(Message msg)
	            {
	                super.handleMessage(msg);
	                switch(msg.what)
	                {
	                    case 0: 
	                        try{ drawFrame(); }
	                        catch(NullPointerException e){drawFrame();}
	                        break;
	                }
	            }
	       };
	       
        /**
         * Default shared preferences, opened in onCreate. prefEditor writes the chosen value back
         * from setClockColor, setTextSizePref and setFont.
         */
        private SharedPreferences prefs ;
        private SharedPreferences.Editor prefEditor ;
        private int surfaceWidth;
        boolean loaded = false;

        /**
         * Runs before any surface exists. It reads the display size and density and decodes a
         * first face set and digital font, all of which onCreate replaces.
         */
        @SuppressWarnings("deprecation")
		ClockEngine() {  

            // The starting screen size comes from the display metrics. onSurfaceChanged replaces
            // it once the real surface size is known.
            DisplayMetrics dp = getResources().getDisplayMetrics();

            SunsetClock.screenWidth=dp.widthPixels;
            SunsetClock.screenHeight=dp.heightPixels;

            System.out.println("starting " + SunsetClock.screenHeight + " " 
            		+ SunsetClock.screenWidth );

            windowManager = (WindowManager) getApplicationContext()
            		.getSystemService(Context.WINDOW_SERVICE);

            faceBitmap = BitmapFactory.decodeResource(SunsetClock.this.getResources(), 
            		R.drawable.clock_1);

            hourHandBitmap = BitmapFactory.decodeResource(SunsetClock.this.getResources(), 
            		R.drawable.hr_1);

            minuteHandBitmap = BitmapFactory.decodeResource(SunsetClock.this.getResources(), 
            		R.drawable.min_1);

            secondHandBitmap = BitmapFactory.decodeResource(SunsetClock.this.getResources(), 
            		R.drawable.sec_1);
            digitalTypeface=Typeface.createFromAsset(SunsetClock.this.getApplicationContext().
            					getAssets(),"fonts/caveman_.ttf");

            // Higher densities get a larger shift: 19 px on low, 25 px on medium and on any
            // unmatched density, and 38 px on high.
            switch(dp.densityDpi)
            {
            	case DisplayMetrics.DENSITY_HIGH:                    
            		this.topOffset = 38 ;
            		break;
            		
                case DisplayMetrics.DENSITY_LOW:                    
                    this.topOffset =19;  
                    break;
                    
                case DisplayMetrics.DENSITY_MEDIUM:
                	this.topOffset = 25 ;
                	break;
                	
                default:
                	this.topOffset =25 ;
                	break;
              }
            
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            
            // Preferences are opened here rather than in the constructor. prefEditor is created
            // before setClockColor, setTextSizePref and setFont run below, because each of them
            // commits through it.
            prefs = PreferenceManager.getDefaultSharedPreferences(
            		SunsetClock.this);
            prefs.registerOnSharedPreferenceChangeListener(this);
            prefEditor = prefs.edit();
            this.bgPaint = new Paint();
            this.bgPaint.setAntiAlias(true);
            this.frameCount=-1;
            this.gestureDetector = new GestureDetector(this);
            this.downX=-1;
            this.downY=-1;
            // These are starting values only. drawClock overwrites clockWidth and clockHeight with
            // the hour hand's real size on every frame.
            this.clockWidth = hourHandBitmap.getWidth()-100;
            this.clockHeight = hourHandBitmap.getHeight()-100;

            // Preference values are list indices stored as strings, with "0" as the default. Each
            // loader below matches them by string equality.
            this.foregroundPref = prefs.getString("foreground" ,"0") ;
            this.backgroundPref = prefs.getString("back_ground", "0");
            this.starsColorPref = prefs.getString("starscolor", "0");
            this.bgImagePath = prefs.getString(bgPrefKey,null);

                    // use24Hour defaults to true, so the digital time shows hours 0 to 23 until
                    // the format_12_24 preference is turned off.
                    this.digitalEnabled = prefs.getBoolean("digi_enable", true);
                    this.use24Hour = prefs.getBoolean("format_12_24", true);
                    // The hands and background are loaded before the surface exists.
                    // onSurfaceCreated loads both again once it has read the canvas size.
                    loadBackground(this.backgroundPref);
                    loadClockHands(this.foregroundPref);
                    loadStarBitmaps(this.starsColorPref);
                    this.starsEnabled = prefs.getBoolean("stars", true);
                // Opacities for the face and the caption, from 0 to 255.
                SunsetClock.clockRate = prefs.getInt("clockrate", 255);
                SunsetClock.textRate = prefs.getInt("textrate", 255);
                // These setters also commit the value straight back to the same keys, color,
                // textsize and font, through prefEditor.
                setClockColor(prefs.getString("color", "0")); 
                setTextSizePref(prefs.getString("textsize", "1"));
                setFont(prefs.getString("font", "0"), getApplicationContext());
                // The caption is the name preference only when text_enable is on. drawClock checks
                // text_enable again on every frame.
                if(prefs.getBoolean("text_enable", true))
                    SunsetClock.clockText = prefs.getString("name", "ENTER TEXT") ;
                else
                    SunsetClock.clockText = "";

            this.starPaint = new Paint();
            this.starPaint.setAntiAlias(true);
            this.frameCount = -1;
            this.gestureDetector = new GestureDetector(this);
            this.downX = -1;
            this.downY = -1;
            // Requests a surface format with 8 bits per channel, alpha included.
            surfaceHolder.setFormat(PixelFormat.RGBA_8888);
            // Without this call the engine receives no onTouchEvent calls, so no star particles
            // appear.
            setTouchEventsEnabled(true);
            
	        // digi_color holds a full ARGB int, white by default.
	        this.digitalColor = prefs.getInt("digi_color", Color.WHITE);
	        this.digitalPaint = new Paint();
	        this.digitalPaint.setStyle(Style.FILL);
	        this.digitalPaint.setAntiAlias(true);
	        this.digitalPaint.setColor(digitalColor);
	        this.digitalPaint.setTextSize(36);
            // Needs digitalPaint, built just above. setDigitalFont sets the typeface and size on
            // that paint and measures the sample time string with it.
            setDigitalFont(prefs.getString("digi_font", "0"));
        }
        
        public Bitmap decodeScaledBitmap(Resources res, int resId, int width, int height) 
        {
        	// Decodes in two passes. The first pass, with inJustDecodeBounds set, reads only the
        	// image size into options. The second pass decodes the pixels subsampled by the
        	// largest power of two that still keeps the image at least the requested size in both
        	// directions.
        	final BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inJustDecodeBounds = true;
        	options.inDither=false;
        	options.inPurgeable=true;
        	options.inInputShareable=true;
        	BitmapFactory.decodeResource(res, resId, options);
        	options.inSampleSize = calculateSampleSize(options, width, height);
        	options.inJustDecodeBounds = false;
        	return BitmapFactory.decodeResource(res, resId, options);
        }
        
        private int calculateSampleSize(BitmapFactory.Options options,
        		int reqWidth, int reqHeight) 
        {
        	// Example: a 1200 x 2000 resource with a request of 480 x 800 halves to 600 x 1000.
        	// Since 1000 > 800 and 600 > 480, the sample size rises to 2. Then 1000 / 2 = 500 is
        	// not above 800, so the loop stops and the image decodes at 600 x 1000.
        	final int height = options.outHeight;
        	final int width = options.outWidth;
        	int inSampleSize = 1;

        	// An image already within the requested size keeps a sample size of 1. The loop tests
        	// half the size, so the result never drops below the request in either direction.
        	if (height > reqHeight || width > reqWidth) 
        	{
        		final int halfHeight = height / 2;
        		final int halfWidth = width / 2;
        		while ((halfHeight / inSampleSize) > reqHeight
        				&& (halfWidth / inSampleSize) > reqWidth) 
        		{
        			inSampleSize *= 2;
        		}
        	}
        	return inSampleSize;
        }

        @Override
        public void onVisibilityChanged(boolean visible_par) {
            super.onVisibilityChanged(visible_par);
            visible=visible_par;
            if (visible_par) {
                // A pending frame is dropped first, so only one frame loop runs.
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            } else {
            	 // When hidden, the pending draw message is removed. drawFrame is then not called
            	 // again until the engine becomes visible or a surface is created.
            	 System.gc();
                handler.removeMessages(0);
            }
        }

        @Override
        public void onDestroy() {
            // Stops the frame loop and unregisters this engine as a listener on the default
            // preferences it registered with in onCreate.
            handler.removeMessages(0);
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(SunsetClock.this);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            System.gc();
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        	super.onSurfaceChanged(holder, format, width, height);
        	// The surface size is stored as is, while the shared screen size is rewritten as
        	// shorter side by longer side. For example, a 1920 x 1080 landscape surface stores
        	// screenWidth 1080 and screenHeight 1920, the same values as portrait.
        	surfaceWidth = width;
        	surfaceHeight = height;
        	System.out.println( "old "+ SunsetClock.screenHeight + " " 
        				+ SunsetClock.screenWidth + "\n"+ height+ " " + width);
        	if (width<height)
        	{
        		SunsetClock.screenHeight = height;
        		SunsetClock.screenWidth = width;
        	}
        	else
        	{
        		SunsetClock.screenHeight = width;
        		SunsetClock.screenWidth = height;
        	}
        	
        	 System.out.println( "surf changed "+ SunsetClock.screenHeight + " " 
        				+ SunsetClock.screenWidth );
        	 // Rescales any user photo for the new size. With no photo path, it reloads the
        	 // built-in background instead.
        	 setBackgroundPath(bgImagePath);
        }
        
        

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
            Canvas c = null;
            try {
                // The canvas is locked once, only to read its size, which setBackgroundPath and
                // the scaling code need. Nothing is drawn on it before it is posted.
                c = surfaceHolder.lockCanvas();
                canvasHeight = c.getHeight();
                canvasWidth = c.getWidth();
                System.out.println("Width = "+canvasWidth+
		                ", Height = "+canvasHeight);
                setBackgroundPath(bgImagePath);
                loadClockHands(foregroundPref);
                loadBackground(backgroundPref);   
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    try{
                    surfaceHolder.unlockCanvasAndPost(c);
                    // Restarts the frame loop after the canvas is posted, first dropping any
                    // pending frame. If locking failed, c is null and no frame is scheduled here.
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                    }
                    catch(IllegalArgumentException e)
                    {e.printStackTrace();}
                }
            }
        }
        
        @Override
        public void  onSurfaceDestroyed(SurfaceHolder surfaceHolder)
        {
        	System.out.println("onSurfaceDestroyed");
        	// Frees the pixel memory of the built-in background, the face and the three hands. The
        	// star bitmaps and the shared user photo are kept. onSurfaceCreated reloads the face,
        	// hands and background before it restarts drawing.
        	if(null!=background)
        	{
        		background.recycle();
        		background=null;
        	}
        	if(null!=faceBitmap)
        	{
        		faceBitmap.recycle();
        		faceBitmap=null;
        	}
        	if(null!=hourHandBitmap)
        	{
        		hourHandBitmap.recycle();
        		hourHandBitmap=null;
        	}
        	if(null!=minuteHandBitmap)
        	{
        		minuteHandBitmap.recycle();
        		minuteHandBitmap=null;
        	}
        	if(null!=secondHandBitmap)
        	{
        		secondHandBitmap.recycle();
        		secondHandBitmap=null;
        	}
        	super.onSurfaceDestroyed(surfaceHolder);
        	System.gc();
        }
        
        private void setBackgroundPath(String path) {
            // A non-null path makes loadUserBackground decode and scale the photo. A null path
            // falls back to the built-in background that backgroundPref selects.
            userBgPath = path;
            System.gc();
            loadUserBackground();
        }

        private void loadUserBackground() {
            if (userBgPath != null) {
                // The longer canvas side is passed as the size bound for decoding. If decoding
                // returns null, any earlier photo in the shared field stays in place.
                Bitmap bmp = BackgroundLoader.loadBitmap(getApplicationContext(), 
                		userBgPath, Math.max(canvasWidth, canvasHeight));
                if (null != bmp)
                {
                	SunsetClock.background = scaleToScreen(bmp);
                	System.out.println("user defined background selected");
                }
                else
                	System.out.println("bmp null");
                // bgX and bgY pan the photo by the current offsets. A photo wider than the canvas
                // gives a negative position: a 2880 px photo on a 1080 px canvas at xFraction 0.5
                // gives 0.5 x (1080 - 2880) = -900, which shows the photo's middle.
                if (SunsetClock.background != null) {
                    bgX = (int) (xFraction * (canvasWidth - SunsetClock.background.getWidth()));
                    bgY = (int) (yFraction * (canvasHeight - SunsetClock.background.getHeight()));
                }
            } else {
                System.out.println("bmp path nulll");
                loadBackground(backgroundPref);
            }
        }

        private Bitmap scaleToScreen(Bitmap bmp) 
          {
   	        // Scales the photo to the canvas height, then widens it to at least the canvas width
   	        // so no strip at the side is left uncovered. Example on a 1080 x 1920 canvas: a 3000 x
   	        // 2000 photo scales by 0.96 to 2880 px wide, while a 1000 x 2000 photo would come out
   	        // 960 px wide and is stretched to 1080.
   	        int sourceWidth = bmp.getWidth();
              int sourceheight = bmp.getHeight();
              int targetWidth = canvasWidth;
              double scale = ((double)canvasHeight)/sourceheight;
              int sourceScaleWidth = (int) ((double)sourceWidth*scale);
              if(sourceScaleWidth<targetWidth)
              {
            	  sourceScaleWidth=targetWidth;
              }
              // The height passed here is screenHeight, which onSurfaceChanged sets to the longer
              // surface side. Filtering is off, so scaling samples the nearest pixels.
              Bitmap scaleBitmap = Bitmap.createScaledBitmap(bmp, 
            		  sourceScaleWidth, SunsetClock.screenHeight, false);
              System.out.println("user image " + scaleBitmap.getHeight() + " " 
            		  					+ scaleBitmap.getHeight());
              return scaleBitmap;
          }

        @Override
        public void onOffsetsChanged(float xOffset_par, float yOffset, float xOffsetStep,
                float yOffsetStep, int xPixelOffset_par, int yPixelOffset) {
            // xOffset runs from 0 on the leftmost home screen page to 1 on the rightmost. The
            // photo position is recomputed at once, so drawBackground only has to read bgX and
            // bgY.
            xOffset=xOffset_par;
            this.xFraction = xOffset_par;
            this.yFraction = yOffset;
            if (SunsetClock.background != null) {
                bgX = (int) (xFraction * (canvasWidth - SunsetClock.background.getWidth()));
                bgY = (int) (yFraction * (canvasHeight - SunsetClock.background.getHeight()));
            }
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset_par, yPixelOffset);
            xPixelOffsetF = xPixelOffset_par;
        }


        private void drawStars(Canvas c) {
            frameCount++;
            if (frameCount >= 10000)
                frameCount = 0;
            // With stars on, each particle is advanced by its update method, faded, removed once
            // spent and drawn with its alpha. With stars off, the list is emptied so old particles
            // do not reappear when stars are turned back on.
            if (starsEnabled) {
                try {

                    for (int q = 0; q < particles.size(); q++) {
                        Particle p = particles.get(q);
                        p.update();
                        // Fading applies only to ages 51 to 107, and each step lowers alpha by
                        // 25.5, a tenth of 255. A step happens on ages divisible by 2 for type 0,
                        // by 3 for type 1, by 4 for type 2 and by 5 for type 3, so type 0 fades
                        // fastest.
                        if (p.age < 108 && p.age > 50){
                            if (p.type == 3)
                                if (p.age % 5 == 0)
                                    p.alpha -= 25.5;
                            if (p.type == 2)
                                if (p.age % 4 == 0)
                                    p.alpha -= 25.5;
                            if (p.type == 1)
                                if (p.age % 3 == 0)
                                    p.alpha -= 25.5;
                            if(p.type == 0)
                            	if(p.age % 2 == 0)
                            		p.alpha -= 25.5;
                            if (p.alpha <= 0){
                                try{
                                // Moves the spent particle into removedParticles while it holds
                                // fewer than the two a touch takes. The q-- keeps the element that
                                // shifted into slot q from being skipped.
                                if (removedParticles.size() < 2)
                                    removedParticles.add(particles.remove(q));
                                else
                                    particles.remove(q);
                                q--;
                                }
                                catch(Exception e)
                                {
                                    System.out.println("error1");
                                    e.printStackTrace();
                                q--;
                                }
                        }}
                        starPaint.setAlpha((int) p.alpha);
                        // Each star is drawn with its top-left corner 10 px up and to the left of
                        // the particle position.
                        c.drawBitmap(starBitmaps[p.type], p.x - 10,
                                p.y - 10, starPaint);

                    }
                }
                catch (Exception e) {
                    System.out.println("error");
                    e.printStackTrace();
                }

            } else {
                // Calling removeAll with the list itself clears it. This runs each frame while
                // stars are off, but only when particles remain.
                if (particles.size() > 0) {
                    System.out.println("size "+ particles.size());
                    particles.removeAll(particles);
                    }
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if (starsEnabled) {

                // particleNumber counts up to two faded particles taken from removedParticles: it
                // is 2 when two or more are stored, otherwise 0 or 1. Each point of a move then
                // spawns 4 - particleNumber stars. A drag right after particles fade spawns 2 per
                // point, and with none stored it spawns 4.
                int particleNumber = 2;
                if (removedParticles.size() > 1)
                    particleNumber = 2;
                else
                    particleNumber = removedParticles.size();
                // Removes exactly particleNumber entries from the front. That count never exceeds
                // the list size, so remove(0) never runs on an empty list.
                for (int i = 0; i < particleNumber; i++) {
                    removedParticles.remove(0);
                }
                switch (event.getAction()) {
                    // A new touch spawns four stars at the finger whatever particleNumber is, and
                    // sets touchPoint as the start of the next move's trail.
                    case MotionEvent.ACTION_DOWN:
                        touchPoint.x = (int) event.getX();
                        touchPoint.y = (int) event.getY();
                        for (int i = 0; i < 4; i++) {
                            particles.add(new Particle(touchPoint.x, touchPoint.y));
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Spawn particles at intermediate points between the last and current touch position
                        int prevX = touchPoint.x;
                        int prevY = touchPoint.y;
                        // Moving right, touchPoint steps toward the event by 1/4 of the gap, then
                        // half of the remaining gap, then 3/4 of what remains, and finally lands
                        // on the event. Going from x 0 to x 100, the points are 25, 62, 90 and
                        // 100, since integer division rounds each step down. y follows the same
                        // fractions in whichever direction it moves.
                        if (touchPoint.x < (int) event.getX()) {
                            touchPoint.x += (((int) event.getX() - touchPoint.x) * 1 / 4);
                            if (touchPoint.y < (int) event.getY()) {
                                touchPoint.y += (((int) event.getY() - touchPoint.y) * 1 / 4);
                            } else {
                                touchPoint.y -= ((touchPoint.y - (int) event.getY()) * 1 / 4);
                            }
                            for (int i = 0; i < 4 - particleNumber; i++) {
                                particles.add(new Particle(touchPoint.x,
                                        touchPoint.y));
                            }
                            touchPoint.x += (((int) event.getX() - touchPoint.x) / 2);
                            if (touchPoint.y < (int) event.getY()) {
                                touchPoint.y += (((int) event.getY() - touchPoint.y) / 2);
                            } else {
                                touchPoint.y -= ((touchPoint.y - (int) event.getY()) / 2);
                            }
                            for (int i = 0; i < 4 - particleNumber; i++) {
                                particles.add(new Particle(touchPoint.x,
                                        touchPoint.y));
                            }

                            touchPoint.x += (((int) event.getX() - touchPoint.x) * 3 / 4);
                            if (touchPoint.y < (int) event.getY()) {
                                touchPoint.y += (((int) event.getY() - touchPoint.y) * 3 / 4);
                            } else {
                                touchPoint.y -= ((touchPoint.y - (int) event.getY()) * 3 / 4);
                            }
                            for (int i = 0; i < 4 - particleNumber; i++) {
                                particles.add(new Particle(touchPoint.x,
                                        touchPoint.y));
                            }
                            touchPoint.x = (int) event.getX();
                            touchPoint.y = (int) event.getY();
                            for (int i = 0; i < 4 - particleNumber; i++) {
                                particles.add(new Particle(touchPoint.x,
                                        touchPoint.y));
                            }

                        } else {

                            // Moving left, or straight up or down, the first point is 1/4 of the
                            // way. touchPoint is then reset to the previous position so the next
                            // point falls halfway, followed by 3/4 of the remaining gap and then
                            // the event itself. Going from x 100 to x 0, the points are 75, 50, 13
                            // and 0.
                            touchPoint.x -= ((touchPoint.x - (int) event.getX()) * 1 / 4);
                            if (touchPoint.y < (int) event.getY()) {
                                touchPoint.y += (((int) event.getY() - touchPoint.y) * 1 / 4);
                            } else {
                                touchPoint.y -= ((touchPoint.y - (int) event.getY()) * 1 / 4);
                            }
                            for (int i = 0; i < 4 - particleNumber; i++) {
                                particles.add(new Particle(touchPoint.x,
                                        touchPoint.y));
                            }
                            touchPoint.x = prevX;
                            touchPoint.y = prevY;
                            touchPoint.x -= ((touchPoint.x - (int) event.getX()) / 2);
                            if (touchPoint.y < (int) event.getY()) {
                                touchPoint.y += (((int) event.getY() - touchPoint.y) / 2);
                            } else {
                                touchPoint.y -= ((touchPoint.y - (int) event.getY()) / 2);
                            }
                            for (int i = 0; i < 4 - particleNumber; i++) {
                                particles.add(new Particle(touchPoint.x,
                                        touchPoint.y));
                            }
                            touchPoint.x -= ((touchPoint.x - (int) event.getX()) * 3 / 4);
                            if (touchPoint.y < (int) event.getY()) {
                                touchPoint.y += (((int) event.getY() - touchPoint.y) * 3 / 4);
                            } else {
                                touchPoint.y -= ((touchPoint.y - (int) event.getY()) * 3 / 4);
                            }
                            for (int i = 0; i < 4 - particleNumber; i++) {
                                particles.add(new Particle(touchPoint.x,
                                        touchPoint.y));
                            }

                            touchPoint.x = (int) event.getX();
                            touchPoint.y = (int) event.getY();
                            for (int i = 0; i < 4 - particleNumber; i++) {
                                particles.add(new Particle(touchPoint.x,
                                        touchPoint.y));
                            }

                        }
                        break;
                }
            }
            else
            {
                // With stars off, touches clear any remaining particles instead of adding new
                // ones.
                try
                {
                    if(particles.size()>0)
                        particles.removeAll(particles);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            // The detector sees every touch. Of its callbacks, only onDown does anything,
            // recording the press position.
            gestureDetector.onTouchEvent(event);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                String key) {
        	// Each branch updates one setting from the changed key. setTextSizePref, setClockColor
        	// and setFont commit to the keys textsize, color and font, which no branch here
        	// handles, so those writes trigger no further work. onCreate reads those written keys,
        	// so the last choice made through text_size, text_color and text_font is restored at
        	// the next start.
        	if(key.equals("format_12_24"))
            {
        		this.use24Hour = prefs.getBoolean("format_12_24", true);
            }
            
            else if(key.equals("digi_enable"))
            {
            	this.digitalEnabled = sharedPreferences.getBoolean("digi_enable", true);
            }
            
            else if(key.equals("digi_color"))
            {
            	this.digitalColor = sharedPreferences.getInt("digi_color", Color.WHITE);
            	digitalPaint.setColor(digitalColor);
            }
            
            else if(key.equals("digi_font"))
            {
            	setDigitalFont(sharedPreferences.getString("digi_font", "0"));
            }
        	
            else if(key.equals("foreground"))
            {
                // A new face set is decoded and scaled at once, replacing the four bitmaps
                // drawClock uses.
                this.foregroundPref = sharedPreferences.getString("foreground", "0");
                loadClockHands(this.foregroundPref);
            }
            
            else if(key.equals(bgPrefKey))
            {
                // A null path, for example after the back_ground branch removes this key, switches
                // drawing back to the built-in background.
                this.bgImagePath = sharedPreferences.getString(bgPrefKey,null);
                setBackgroundPath(bgImagePath);
            }
         
            else if(key.equals("back_ground"))
            {
                // Picking a built-in background drops the user photo. Writing null through
                // putString removes bgImagePref, the shared photo is cleared, and the built-in
                // image for the new value is loaded. The commit also reports bgPrefKey to this
                // listener, and since backgroundPref is already updated by then, that branch's
                // reload uses the new choice too.
                this.backgroundPref = sharedPreferences.getString("back_ground", "0");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("bgImagePref", null);
                editor.commit();
                System.out.println("user image removed from preference");
                SunsetClock.background = null;
                PhotoSettings.bgImageState=1;

                loadBackground(this.backgroundPref);
            }
            else if(key.equals("clockrate"))
            {
                // Reads back the shared int. drawClock applies it from the next frame.
                SunsetClock.clockRate = sharedPreferences.getInt(key, 255);
            }
            else if(key.equals("textrate"))
            {
                SunsetClock.textRate = sharedPreferences.getInt(key, 255);
            }            
            else if(key.equals("stars"))
            {
                this.starsEnabled = sharedPreferences.getBoolean(key, true);
            }
            else if(key.equals("starscolor"))
            {
                // Existing particles are cleared along with the colour change, so the next touch
                // starts a fresh trail.
                this.starsColorPref = sharedPreferences.getString("starscolor", "0");
                loadStarBitmaps(this.starsColorPref);
                try{
                particles.removeAll(particles);
                }catch(Exception e){e.printStackTrace();}
            }
            else if(key.equals("text_enable"))
            {                
                    // Turning the caption on restores the saved name, or ENTER TEXT if no name is
                    // saved.
                    if(prefs.getBoolean("text_enable", true))
                        SunsetClock.clockText = prefs.getString("name", "ENTER TEXT") ;
                    else
                        SunsetClock.clockText = "";
            }
            else if(key.equals("text_size"))
                setTextSizePref(sharedPreferences.getString("text_size", "1"));
            
            else if(key.equals("text_color"))
            	setClockColor(sharedPreferences.getString("text_color", "0")) ;
            
            else if(key.equals("text_font"))
            	setFont(sharedPreferences.getString("text_font", "0"), SunsetClock.this.getApplicationContext()) ;
        }
        
        private void setDigitalFont(String s)
        {
        	 // Maps "0" to "7" to a font asset and a text size: 42 and 40 for two of the fonts and
        	 // 36 for the rest. Any other value keeps the current typeface and size.
        	 if(s.equals("0"))
        	 {
        		 digitalTypeface = Typeface.createFromAsset(SunsetClock
        				 		.this.getApplicationContext().getAssets(),"fonts/AgentOrange.ttf");
                 digitalPaint.setTextSize(36);
        	 }
        	 else if(s.equals("1"))
             {
        		 digitalTypeface = Typeface.createFromAsset(SunsetClock
        				 			.this.getApplicationContext().getAssets(),"fonts/Angles Octagon.ttf");
                 digitalPaint.setTextSize(36);
             }
        	 else if(s.equals("2"))
             {
        		 digitalTypeface = Typeface.createFromAsset(SunsetClock
        				 			.this.getApplicationContext().getAssets(),"fonts/molten.ttf");
                 digitalPaint.setTextSize(36);
             }
        	 else if(s.equals("3"))
             {
        		 digitalTypeface = Typeface.createFromAsset(SunsetClock
                                         .this.getApplicationContext().getAssets(),"fonts/caveman_.ttf");
                 digitalPaint.setTextSize(36);
             }
        	 else if(s.equals("4"))
             {
        		 digitalTypeface = Typeface.createFromAsset(SunsetClock
                                         			.this.getApplicationContext().getAssets(),"fonts/From Cartoon Blocks.ttf");
                 digitalPaint.setTextSize(42);
             }
        	 else if(s.equals("5"))
             {
        		 digitalTypeface = Typeface.createFromAsset(SunsetClock
                                        .this.getApplicationContext().getAssets(),"fonts/Montague.ttf");
                 digitalPaint.setTextSize(40);
             }
        	 else if(s.equals("6"))
             {
        		 digitalTypeface = Typeface.createFromAsset(SunsetClock
                                         .this.getApplicationContext().getAssets(),"fonts/North Face.ttf");
                 digitalPaint.setTextSize(36);
             }
        	 else if(s.equals("7"))
             {
        		 digitalTypeface = Typeface.createFromAsset(SunsetClock
                                        .this.getApplicationContext().getAssets(),"fonts/Wedgie Regular.ttf");
                 digitalPaint.setTextSize(36);
             }

        	 // Measures the sample time again after every font change, because digitalWidth
        	 // centres the digital readout and depends on the typeface and size.
        	 digitalPaint.setTypeface(digitalTypeface);
	        digitalBounds = new Rect();
	        digitalPaint.getTextBounds("00 : 00 : 00" , 0, "00 : 00 : 00".length(), digitalBounds);
	        digitalWidth = digitalBounds.width();
        }

        
        void drawFrame() {
            // Draws one full frame: the background first, then the clock, then the stars on top.
            // The next frame is queued only after a canvas was locked and posted, so a failed lock
            // ends the loop until visibility or a new surface starts it again.
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    drawBackground(c);
                    drawClock(c);
                    drawStars(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    try{
                        holder.unlockCanvasAndPost(c);

                    // Queued after posting, so the 30 ms delay counts from the end of this frame.
                    handler.sendEmptyMessageDelayed(0, frameDelay);}
                    catch(Exception e)
                    {e.printStackTrace();}
                }
            }

        }

        private void drawBackground(Canvas c) {
            if (visible) {
                // If the shared photo was cleared while a path is still set, the photo is decoded
                // again here before painting.
                if (userBgPath != null && SunsetClock.background == null) {
                    loadUserBackground();
                }
                // The user photo is placed at the panned bgX, bgY. The built-in background is
                // drawn at the top-left corner with no panning.
                if (SunsetClock.background != null) {
                    c.drawBitmap(SunsetClock.background, bgX, bgY, bgPaint);
                } else {
                	 c.save();
                     c.drawBitmap(background, 0, 0, null);
                     c.restore();
                }
            }
        }

        void drawClock(Canvas c) {
            if (visible) {
                c.save();
               // Shifts the face, the text and the hands down by 19, 25 or 38 px, by screen
               // density.
               c.translate(0, topOffset);

                // Local wall-clock time comes from adding the zone and daylight-saving offsets to
                // the UTC milliseconds, then folding by one day. For example, 15:30:45 local time
                // gives 55,845,000 ms since midnight.
                final Calendar now = Calendar.getInstance();
                final long timeOffset = now.get(Calendar.ZONE_OFFSET) +
                        now.get(Calendar.DST_OFFSET);
                final long timeInMillis = now.getTimeInMillis() + timeOffset;
                final long timeSinceMidnight = timeInMillis % dayMillis;
                final float secondsOfTheDay = (timeSinceMidnight / 1000f);
                // sec, min and hour keep their fractions, so the hands sweep smoothly. At
                // 15:30:45, sec is 45, min is 30.75 and hour is about 15.51.
                final float sec = secondsOfTheDay % 60;
                final float min = (timeSinceMidnight / 60000f) % 60;
                final float hour = (timeSinceMidnight / (3600000f));


                // Angles are clockwise degrees from the artwork's drawn position: 45 s gives 270,
                // 30.75 min gives 184.5, and hour 15.51 gives about 465.4. A rotation treats 465.4
                // the same as 105.4, since hour is not folded to 12.
                final float secondAngle = sec*minuteScale;
                final float minuteAngle = min*minuteScale;

                final float hourAngle = hour*hourScale;

                // Position uses the display size, not the canvas size. The face is centred
                // horizontally and its centre sits one third of the way down, so on a 1080 x 1920
                // display the dial centre is at (540, 640).
                Display display = windowManager.getDefaultDisplay();
                Point p = new Point();
                p.x = display.getWidth();
                p.y = display.getHeight();

                int clockleft = (p.x/2)-(faceBitmap.getWidth()/2);
                int clocktop = (p.y/3)-(faceBitmap.getHeight()/2);
                int centreWidth = (p.x/2);
                int centreHeight = (p.y/3);
                Paint facePaint = new Paint();

                facePaint.setColor(Color.TRANSPARENT);

                // setAlpha comes after setColor because setColor also replaces the alpha. The face
                // bitmap is drawn with clockRate as its opacity.
                facePaint.setAlpha(SunsetClock.clockRate);

                facePaint.setAntiAlias(true);
                
                c.drawBitmap(faceBitmap , clockleft ,clocktop , facePaint);

                
                Paint paintShadow = new Paint();

                paintShadow.setAlpha(SunsetClock.clockRate);

                paintShadow.setColor(Color.TRANSPARENT);
                
                c.drawCircle(clockleft+(faceBitmap.getWidth()/4),
                		clocktop+((faceBitmap.getHeight()/4)), 80, paintShadow);
                
                // Caption visibility is checked against the preference on every frame, not against
                // a cached field.
                if(prefs.getBoolean("text_enable", true))
                {
                
                    Paint textPaint = new Paint();
                    textPaint.setStyle(Style.FILL_AND_STROKE);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(SunsetClock.textColor);
                    textPaint.setTextSize(SunsetClock.textSize);
                    textPaint.setTypeface(SunsetClock.textTypeface);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setAlpha(SunsetClock.textRate);
                    // The text baseline is at 1.25 times the dial centre height. With a 1920 px
                    // display, centreHeight is 640, so y = 800, plus the topOffset shift from
                    // above.
                    c.drawText(SunsetClock.clockText , centreWidth ,(centreHeight/4)+(centreHeight) , textPaint);

                }
            
                // Moves the origin to the dial centre, 5 px above the face's centre line. The hand
                // matrices centre each bitmap on this origin.
                c.translate(centreWidth,(centreHeight-5));
                Paint paint = new Paint();
                paint.setAlpha(SunsetClock.clockRate);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                // All three hands pivot on the hour hand's size, so the minute and second hand
                // images of a set must share that size to turn about the same centre.
                clockWidth = hourHandBitmap.getWidth();
                clockHeight = hourHandBitmap.getHeight();

                c.drawBitmap(hourHandBitmap,createRotationMatrix(hourAngle,clockWidth,clockHeight) , paint );
                c.drawBitmap(minuteHandBitmap,createRotationMatrix(minuteAngle,clockWidth,clockHeight) , paint );
                c.drawBitmap(secondHandBitmap,createRotationMatrix(secondAngle,clockWidth,clockHeight) , paint );
                // restore undoes both translations, so the digital time below is positioned
                // without the topOffset shift.
                c.restore();
                
                // The digital readout sits below the face. Its x centres the measured sample width
                // on the canvas, less 25 px, and its y is the face bottom plus canvasHeight / 7.5,
                // which is 256 px on a 1920 px canvas. AM or PM is drawn at the right end of the
                // time.
                if(digitalEnabled)
                {
                	hours = (int) hour;
                	minutes = (int) min;
                	seconds = (int) sec;
                	// amPm is taken from the 24-hour value before conversion. In 12-hour mode,
                	// only hours above 12 are reduced, so 0 shows as 00 and 12 stays 12.
                	amPm = hours<12?"AM":"PM";
                	if(!use24Hour)
                	{
                		if(hours>12)
                			hours=hours-12;
                	}
                	
                	// Each field is padded to two digits, giving text such as 03 : 07 : 45, the
                	// same shape as the measured sample string.
                	String time =  (hours<10?"0"+hours:""+hours)
                			+" : " + (minutes<10?"0"+minutes:""+minutes)
                			+ " : " + (seconds<10?"0"+seconds:""+seconds);
                	
                	c.drawText(time , (canvasWidth/2)-(digitalWidth/2)-25 , 
                			faceBitmap.getHeight()+clocktop+(canvasHeight/7.5f) , digitalPaint);
                	c.drawText(amPm , (canvasWidth/2)+(digitalWidth/2)-25 , 
                			faceBitmap.getHeight()+clocktop+(canvasHeight/7.5f) , digitalPaint);
                
                }
            }
        }
        
        Matrix createRotationMatrix(float angle,int width,int height) {

            // Rotates the bitmap about its own centre, then shifts it by half its size so that
            // centre lands on the current origin. For a 300 x 300 hand at angle 90, the hand turns
            // about (150, 150) and is drawn from (-150, -150).
            Matrix m = new Matrix();
            int x = width/2;
            int y = height/2;

            m.postRotate(angle, x, y );
            m.postTranslate(-width/2,-height/2);
            return m;

        }

        private void loadStarBitmaps(String valueStr) {
            // Values "0" to "3" each load one set of four star images. Any other value leaves the
            // previous images in place, and these are null until a first match.
            if(valueStr.equals("0"))
            {
                this.starBitmaps[0] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_white_1);
                this.starBitmaps[1] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_white_2);           
                this.starBitmaps[2] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_white_3);          
                this.starBitmaps[3] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_white_4);
            }
            else if(valueStr.equals("1"))
            {
                this.starBitmaps[0] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_blue_1);
                this.starBitmaps[1] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_blue_2);           
                this.starBitmaps[2] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_blue_3);          
                this.starBitmaps[3] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_blue_4);
            }

            else if(valueStr.equals("2"))
            {
                this.starBitmaps[0] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_red_1);
                this.starBitmaps[1] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_red_2);           
                this.starBitmaps[2] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_red_3);          
                this.starBitmaps[3] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_red_4);
            }

            else if(valueStr.equals("3"))
            {
                this.starBitmaps[0] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_green_1);
                this.starBitmaps[1] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_green_2);           
                this.starBitmaps[2] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_green_3);          
                this.starBitmaps[3] = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sparkle_stars_green_4);
            }
        }     

        private void loadClockHands(String valueStr) {
            Bitmap face = null;
            Bitmap hour = null;
            Bitmap minute = null;
            Bitmap second = null;
            
            // Two chains pick the set. The first covers "0" to "4" and its final else clears all
            // four bitmaps. The second chain then covers "5" to "16".
            if(valueStr.equals("0"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_16);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_16);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_16);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_16); 
            }

            else if(valueStr.equals("1"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_14);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_14);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_14);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_14);
            }

            else if(valueStr.equals("2"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_15);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_15);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_15);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_15);
            }

            else if(valueStr.equals("3"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_13);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_13);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_13);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_13);
            }
            
            else if(valueStr.equals("4"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_17);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_17);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_17);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_17);
            }
            else{
            	face = null;
                hour = null;
                minute = null;
                second = null;
            }
            
            if(valueStr.equals("5"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_1);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_1);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_1);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_1);
            }

            else if(valueStr.equals("6"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_2);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_2);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_2);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_2);
            }

            else if(valueStr.equals("7"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_3);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_3);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_3);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_3);
            }
            else if(valueStr.equals("8"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_4);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_4);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_4);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_4);
            }
            else if(valueStr.equals("9"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_5);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_5);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_5);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_5);
            }

            else if(valueStr.equals("10"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_6);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_6);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_6);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_6);
            }

            else if(valueStr.equals("11"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_7);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_7);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_7);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_7);
            }

            else if(valueStr.equals("12"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_8);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_8);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_8);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_8);
            } 
            else if(valueStr.equals("13"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_9);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_9);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_9);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_9);
            }
            else if(valueStr.equals("14"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_10);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_10);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_10);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_10);
            }
            else if(valueStr.equals("15"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_11);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_11);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_11);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_11);
            }
            else if(valueStr.equals("16"))
            {
            	face = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.clock_12);
                hour = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.hr_12);
                minute = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.min_12);
                second = BitmapFactory.decodeResource(SunsetClock.this.getResources(),R.drawable.sec_12);
            }            
          
            // Every set is shrunk by 100 px in each direction. Source bitmaps must be wider and
            // taller than 100 px, and valueStr must be "0" to "16"; any other value leaves face null
            // here.
            faceBitmap = Bitmap.createScaledBitmap(face,face.getWidth()-100, face.getHeight()-100, true);
            hourHandBitmap = Bitmap.createScaledBitmap(hour,hour.getWidth()-100, hour.getHeight()-100, true);
            minuteHandBitmap = Bitmap.createScaledBitmap(minute,minute.getWidth()-100, minute.getHeight()-100, true);
            secondHandBitmap = Bitmap.createScaledBitmap(second,second.getWidth()-100, second.getHeight()-100, true);
            System.gc();
        }
        
        /**
         * Decodes one of fourteen built-in backgrounds, for "0" to "13", subsampled toward the
         * stored screen size. The result goes into the engine's own background field, not the
         * shared user photo. bgName must be one of those values, since otherwise bm stays null and
         * the size log below reads from it.
         */
        private void loadBackground(String bgName){
        	System.gc();
        	Bitmap bm = null;
            if (bgName.equals("0")) {
            	bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_1,
            							SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }

            else if (bgName.equals("1")) {
            	bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_2,
            							SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }
            else if (bgName.equals("2")) {
            	bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_3,
            							SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }
            else if (bgName.equals("3")) {
            	bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_4,
            							SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }
            else if (bgName.equals("4")) {
            	bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_5,
            							SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }
            else if (bgName.equals("5")) {
            	bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_6,
										SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }
            else if (bgName.equals("6")) {
                bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_7,
                							SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }
            else if (bgName.equals("7")) {
                bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_8,
                							SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }
            else if (bgName.equals("8")) {
                bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_9,
                							SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }
            else if (bgName.equals("9")) {
            	bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_10,
            							SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }
            else if (bgName.equals("10")) {
            	bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_11,
            							SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }
            else if (bgName.equals("11")) {
            	bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_12,
            							SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }            
            else if (bgName.equals("12")) {
            	bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_13,
            							SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }
            else if (bgName.equals("13")) {
            	bm = decodeScaledBitmap(SunsetClock.this.getResources(),R.drawable.bg_14,
            							SunsetClock.screenWidth ,SunsetClock.screenHeight);
            }
            background = bm;
            System.out.println("display "+ SunsetClock.screenHeight + " " + 
            	SunsetClock.screenWidth +"\n image " + background.getHeight()+ " "+ background.getWidth());
            System.gc();

        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Records where the finger went down. Returning true reports this event as consumed to
            // the detector.
            downX = event.getX();
            downY = event.getY();
            return true;
        }

        /**
         * Fling, scroll, long press, show press and tap up do nothing here. The star trail is
         * driven from onTouchEvent instead.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        /**
         * Maps "0" to "6" to a fixed caption colour, and any other value keeps the current one.
         * The value is then committed to the color key, which onCreate reads at the next start.
         */
        public void setClockColor(String s)
        {
            if(s.equals("0"))
            	SunsetClock.textColor = Color.WHITE ;

            else if(s.equals("1"))
            	SunsetClock.textColor = Color.CYAN ;
            
            else if(s.equals("2"))
            	SunsetClock.textColor = Color.GRAY ;

            else if(s.equals("3"))
            	SunsetClock.textColor = Color.GREEN ;

            else if(s.equals("4"))
            	SunsetClock.textColor = Color.YELLOW ;

            else if(s.equals("5"))
            	SunsetClock.textColor = Color.BLUE ;
            
            else if(s.equals("6"))
            	SunsetClock.textColor = Color.RED;
            prefEditor.putString("color", s);
            prefEditor.commit();
        }

        public void setTextSizePref(String s)
        {
            // Caption sizes are 18, 26 and 32 px for "0" to "2". Any other value keeps the current
            // size, which is 40 at first.
            if(s.equals("0"))
            	SunsetClock.textSize = 18 ;
            
            else if(s.equals("1"))
            	SunsetClock.textSize = 26 ;
            
            else if(s.equals("2"))
            	SunsetClock.textSize = 32 ;
            prefEditor.putString("textsize", s);
            prefEditor.commit();
        }

        /**
         * A value outside "0" to "10" keeps the previous typeface, which is null before any match.
         */
        public void setFont(String s, Context c)
        {
            
            if(s.equals("0"))
                SunsetClock.textTypeface = Typeface
                		.createFromAsset(c.getAssets(), "fonts/AgentOrange.ttf");
            
            else if(s.equals("1"))
            	 SunsetClock.textTypeface = Typeface
                 .createFromAsset(c.getAssets(), "fonts/Angles Octagon.ttf");

            else if(s.equals("2"))
               	 SunsetClock.textTypeface = Typeface
               			 .createFromAsset(c.getAssets(), "fonts/IMissedYou.ttf");
            
            else if(s.equals("3"))
             	SunsetClock.textTypeface = Typeface
             				.createFromAsset(c.getAssets(), "fonts/MagicSchoolOne.ttf");
            
            else if(s.equals("4"))
            	SunsetClock.textTypeface = Typeface
            					.createFromAsset(c.getAssets(), "fonts/Wizards Magic.ttf");
            
            else if(s.equals("5"))
            	 SunsetClock.textTypeface = Typeface
            	 	.createFromAsset(c.getAssets(), "fonts/MaroonedOnMarsBB.ttf");
            
            else if(s.equals("6"))
               	 SunsetClock.textTypeface = Typeface
               			 .createFromAsset(c.getAssets(), "fonts/Achafont.ttf");
            
            else if(s.equals("7"))
             	SunsetClock.textTypeface = Typeface
             				.createFromAsset(c.getAssets(), "fonts/dark roast.ttf");
            
            else if(s.equals("8"))
            	SunsetClock.textTypeface = Typeface
            					.createFromAsset(c.getAssets(), "fonts/ChocolateDropsNF.ttf");
            
            else if(s.equals("9"))
            	SunsetClock.textTypeface = Typeface
            	 	.createFromAsset(c.getAssets(), "fonts/molten.ttf");

            else if(s.equals("10"))
            	SunsetClock.textTypeface = Typeface
            	 	.createFromAsset(c.getAssets(), "fonts/caveman_.ttf");
            // Committed to the font key, which onCreate reads, so the choice made through
            // text_font survives a restart.
            prefEditor.putString("font", s);
            prefEditor.commit();
        }

    }
}
