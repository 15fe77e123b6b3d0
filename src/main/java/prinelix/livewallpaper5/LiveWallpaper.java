/*
 * Runs an Android live wallpaper that animates a layered night scene: a background image laid out
 * on a 1024x768 reference, pulsing tree, star and town lights, scrolling clouds, falling
 * particles, a flying sprite that tosses tumbling gift sprites, and tap-toggled music.
 * onCreateEngine hands out an engine whose constructor loads bitmaps into an indexed sprite array
 * and reads the shared preferences into numeric mode fields. onSurfaceChanged measures the
 * display, then drawFrame locks the canvas, paints one frame through pintarWallpaper and reposts
 * itself every 40 ms while visible. Every draw goes through draw3DSpriteTr, which reads the shared
 * engineCanvas, the Sprites array and the FiltroSprite paint, whose tint and alpha each drawing
 * block sets and then resets.
 */
package prinelix.livewallpaper5;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Date;

public class LiveWallpaper extends WallpaperService{
	public static final String SHARED_PREFS_NAME= "livewallpapersettings";  // para personalizaciones leer preferencias.
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public Engine onCreateEngine() {
		// Each call builds a fresh engine, so every engine the framework asks for gets its own
		// sprites, particle pools, preference listener and player.
		return new TestPatternEngine();
	}
	
	
	
	/**
	 * Motor que pinta la escena navideña animada.
	 */
	class TestPatternEngine extends Engine implements  SharedPreferences.OnSharedPreferenceChangeListener{
		/**
		 * Bound to the looper of the thread that builds the engine; frames posted here run on that
		 * thread, so in the shown code the draw loop and the touch and preference callbacks touch
		 * the same fields without locks.
		 */
		private final Handler mHandler = new Handler();
		/**
		 * Posted by drawFrame to itself, which forms the render loop; removing it from mHandler is
		 * how every stop path ends the loop.
		 */
		private final Runnable mDrawPattern = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		/**
		 * Set by onVisibilityChanged and cleared by onSurfaceDestroyed; drawFrame only schedules
		 * the next frame while it is true.
		 */
		private boolean mVisible;
		
		GradientDrawable mGradient;
		/**
		 * True when the display rotation is 90 or 270 degrees; written by initFrameParams.
		 */
		private boolean mHorizontal=false;
		/**
		 * Paint for text and plain colors, changed by setColor and setAntialias; sprites are drawn
		 * with FiltroSprite instead.
		 */
		private Paint MiColor;
		/**
		 * The current player; it is only valid while musicplaying is true, because stopMusic
		 * releases it.
		 */
		private MediaPlayer mPlayer1;
		/**
		 * Maps a track slot to a raw resource id; only slots 1 and 2 are filled, and playMusic
		 * indexes this array directly.
		 */
		private int[] Music= new int[5];
		private boolean musicplaying=false;
		
		
		/**
		 * Flips between 0 and 1 each time a tap starts music; starting from 1, the first tap gives
		 * 0 and plays slot 1, the next plays slot 2, and so on.
		 */
		private int nMusic=1;
		/**
		 * Field initializers such as Sprites and the particle arrays run before this body, so
		 * loadSprite and the pool loops can fill them here; the body ends by loading every setting
		 * once.
		 */
		TestPatternEngine() { 
			super();
	        // Pintura para texto y color
	        MiColor = new Paint();
	        MiColor.setAntiAlias(true);
	        MiColor.setTextSize(10);
	        MiColor.setARGB(255,255,255,255); 
	        
	        
	        // FiltroSprite starts opaque white with no filter; later draws change only its alpha
	        // and color filter.
	        FiltroSprite= new Paint();
	        FiltroSprite.setAntiAlias(true);
	        FiltroSprite.setARGB(255,255,255,255);
	        
	        // Slot numbers come from the Grafico_* constants and groups take consecutive slots:
	        // flakes 3 to 5, sprite frames 6 to 9, lights 11 to 13, gifts 15 to 18. loadSprite
	        // reports failure by returning false, which is ignored here.
	        loadSprite(Grafico_casitas,R.drawable.background);
	        loadSprite(Grafico_nieve,R.drawable.nieve2);
	        loadSprite(Grafico_nieve+1,R.drawable.nieve3);
	        loadSprite(Grafico_nieve+2,R.drawable.nieve4);
	        loadSprite(Grafico_santa,R.drawable.noel1);
	        loadSprite(Grafico_santa+1,R.drawable.noel2);
	        loadSprite(Grafico_santa+2,R.drawable.noel3);
	        loadSprite(Grafico_santa+3,R.drawable.noel4);
	        loadSprite(Grafico_humo,R.drawable.particulahumo3);
	        loadSprite(Grafico_luz,R.drawable.luz);
	        loadSprite(Grafico_luz+1,R.drawable.luz2);
	        loadSprite(Grafico_luz+2,R.drawable.luz3);
	        loadSprite(Grafico_nubes,R.drawable.nubes);
	        loadSprite(Grafico_gift,R.drawable.gift1);
	        loadSprite(Grafico_gift+1,R.drawable.gift2);
	        loadSprite(Grafico_gift+2,R.drawable.gift3);
	        loadSprite(Grafico_gift+3,R.drawable.gift4);
	        // Tracks go into slots 1 and 2, matching playMusic(nMusic+1, ...) in onTouchEvent.
	        loadMusic(1, R.raw.jingle);
	        loadMusic(2, R.raw.we);
	        
	        // Every pool slot gets an object up front so the create, move and paint loops can read
	        // any slot; particles are then recycled through their creada flag rather than
	        // allocated each frame.
	        for(int aux=0;aux<MAXIMO_PARTICULAS;aux++){particula[aux]=new Particula();}
	        
	        for(int aux=0;aux<MAXIMO_PARTICULAS2;aux++){particulaHumo[aux]=new Particula();}
	        
	        for(int aux=0;aux<MAXIMO_PARTICULAS2;aux++){particulaGift[aux]=new Particula();}
	        // PREFERENCIAS DEL MENU
			mPreferences = LiveWallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			// Registering keeps the mode fields in step with later edits made through the settings
			// screen.
			mPreferences.registerOnSharedPreferenceChangeListener(this);
			// The key is ignored by the handler, so passing null still reloads every setting.
			onSharedPreferenceChanged(mPreferences, null);
	    }
		
		
		
		
		
		/**
		 * Shared paint for every sprite draw. Its alpha and color filter persist between calls, so
		 * any block that changes them must restore alpha 255 and clear the filter, or the next
		 * sprite inherits the tint.
		 */
		private Paint FiltroSprite;
	    /**
	     * Packs 0..255 channels into 0xRRGGBB, e.g. r=255, g=128, b=0 gives 255*65536+128*256 =
	     * 0xFF8000; a channel above 255 spills into the next one. LightingColorFilter multiplies
	     * each channel by the first color and adds the second.
	     */
	    public  void setColorFilterMulAdd(int r,int g,int b,int r2,int g2,int b2)
	    {
			int color=r*256*256+g*256+b;
			int color2=r2*256*256+g2*256+b2;
	    	LightingColorFilter filtro= new LightingColorFilter(color,color2);
			FiltroSprite.setColorFilter(filtro);
	    }
	    /**
	     * Callers in this class pass 0xFF-prefixed colors with an add of 0, so the effect is a
	     * per-channel multiply; the filter ignores the alpha byte.
	     */
	    public  void setColorFilterMulAdd(int rgb,int rgb2)
	    {
	    	LightingColorFilter filtro= new LightingColorFilter(rgb,rgb2);
			FiltroSprite.setColorFilter(filtro);
	    }
	    /**
	     * Affects every later sprite draw until something sets it back to 255.
	     */
	    public  void setAlpha(int alpha)
	    {
			FiltroSprite.setAlpha(alpha);
	    }
	    public  void resetColorFilterMulAdd()
	    {
	    	FiltroSprite.setColorFilter(null);
	    }
		
		
		
		
		/**
		 * Each stored string maps to an int mode, and any unmatched value takes the last branch:
		 * for the amount setting "low" gives 20, "average" 50 and anything else 100. Every call
		 * rereads all settings, whatever key changed.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
	    {
	        // NieveNumero bounds the loops over particula, which has MAXIMO_PARTICULAS (100)
	        // slots; 100 is the largest mapped value, so indexes stay in range. Lowering it leaves
	        // live particles above the new count frozen and unpainted until it rises again.
	        cantidadNieve=prefs.getString("livewallpaper_nieve","average");
	        if (cantidadNieve.compareToIgnoreCase("low")==0) {NieveNumero=20;}  
	        else if (cantidadNieve.compareToIgnoreCase("average")==0){  NieveNumero=50;}
	        else {NieveNumero=100;}
	        
	        tipoNieve=prefs.getString("livewallpaper_nieve2","1");
	        // snowShape 0..2 is added to Grafico_nieve, picking sprite slot 3, 4 or 5.
	        if (tipoNieve.compareToIgnoreCase("1")==0) {snowShape=0;}
	        else if (tipoNieve.compareToIgnoreCase("2")==0){  snowShape=1;}
	        else {snowShape=2;}
	        
	        tipoArbol=prefs.getString("livewallpaper_tree","1");
	        // treeLights 0..2 select a tree light pattern in pintarFondo1; 3, or any unmatched
	        // value, draws no tree lights.
	        if (tipoArbol.compareToIgnoreCase("1")==0) {treeLights=0;}
	        else if (tipoArbol.compareToIgnoreCase("2")==0){  treeLights=1;}
	        else if (tipoArbol.compareToIgnoreCase("3")==0){  treeLights=2;}
	        else {treeLights=3;}	        
	        
	        tipoCiudad=prefs.getString("livewallpaper_town","6");
	        // townLights 0..5 select a town light pattern; 6, reached by any unmatched string,
	        // skips town lights. The default "6" maps to pattern 5.
	        if (tipoCiudad.compareToIgnoreCase("1")==0) {townLights=0;}
	        else if (tipoCiudad.compareToIgnoreCase("2")==0){  townLights=1;}
	        else if (tipoCiudad.compareToIgnoreCase("3")==0){  townLights=2;}
	        else if (tipoCiudad.compareToIgnoreCase("4")==0){  townLights=3;}
	        else if (tipoCiudad.compareToIgnoreCase("5")==0){  townLights=4;}
	        else if (tipoCiudad.compareToIgnoreCase("6")==0){  townLights=5;}
	        else {townLights=6;}

	        tipoSanta=prefs.getString("livewallpaper_santa","1");
	        // santaPos 0..2 choose the flying sprite's lane in pintaSanta1; 3 hides it.
	        if (tipoSanta.compareToIgnoreCase("1")==0) {santaPos=0;}
	        else if (tipoSanta.compareToIgnoreCase("2")==0){  santaPos=1;}
	        else if (tipoSanta.compareToIgnoreCase("3")==0){  santaPos=2;}
	        else {santaPos=3;}

	        cantidadViento=prefs.getString("livewallpaper_viento","average");
	        // fuerzaViento scales how far particles drift sideways per frame.
	        if (cantidadViento.compareToIgnoreCase("low")==0) {fuerzaViento=0.12f;}  
	        else if (cantidadViento.compareToIgnoreCase("average")==0){  fuerzaViento=0.4f;}
	        else {fuerzaViento=1.0f;}	        
	        
	
	        // Each stored boolean is inverted: storing true turns the feature off, and a missing
	        // key reads false, which leaves it on.
	        haveMusic=!prefs.getBoolean("livewallpaper_music", false);
	        gifts=!prefs.getBoolean("livewallpaper_gifts", false);
	        stars=!prefs.getBoolean("livewallpaper_stars", false);
	        clouds=!prefs.getBoolean("livewallpaper_clouds", false);
	        // Any settings change forces the flag back to true and stops playing music.
	        primeraVezYActualiza=true;
	        if(musicplaying){stopMusic();}
	        
	        // When the demo flag is set, these fixed values replace whatever the stored
	        // preferences gave.
	        if (LiveWallpaperSettings.esDemo)
	        {
	        	haveMusic=false;
	        	gifts=false;
	        	stars=true;
	        	clouds=true;
	        	snowShape=2;
	        	treeLights=0;
	        	townLights=5;
	        	santaPos=0;
	        }
	        
	        
	        
	    }		
		
		/**
		 * Kept so onDestroy can unregister the listener.
		 */
		private SharedPreferences mPreferences;
		
		
		
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			// Without this, onTouchEvent never receives drags or taps.
			super.onCreate(surfaceHolder);
			// By default we don't get touch events, so enable them.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Removing the pending frame ends the loop before the engine goes away, and stopping
			// music releases the player.
			mHandler.removeCallbacks(mDrawPattern);
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
			if(musicplaying){stopMusic();}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// Music stops on every visibility change, whether the wallpaper is being hidden or
			// shown.
			if(musicplaying)
			{stopMusic();}
	        
			// Drawing immediately on show also restarts the 40 ms loop, because drawFrame reposts
			// while mVisible is true.
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawPattern);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Dimensions must be refreshed before the frame so layout uses the new size.
			initFrameParams();
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing the flag and the pending frame stops drawing onto a surface that no longer
			// exists.
			mVisible = false;
			mHandler.removeCallbacks(mDrawPattern);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			// xOffset runs from 0 to 1 across launcher pages; pintarFondo1 uses it to pan the wide
			// background.
			MiXOffset=xOffset;
			drawFrame();
		}

		/*
		 * Store the position of the touch event so we can use it for drawing later
		 */
		
		private float lastX=0;
		/**
		 * lastX and lastY hold the previous touch point so each move adds only the distance since
		 * the last event.
		 */
		private float lastY=0;
		/**
		 * Horizontal offset of the flying sprite from screen center; drags add to it and
		 * pintaSanta1 advances it 3 px per frame.
		 */
		private float desplaSantaX=0;
		/**
		 * Vertical drag offset of the sprite, clamped to ±300 here and eased back toward zero by 3
		 * px per frame in pintaSanta1.
		 */
		private float desplaSantaY=0;
		/**
		 * Flipped in pintaSanta1 when the horizontal offset passes ±1000.
		 */
		private float santaDireccion=-1.0f;// 1 es de izquierda a derecha, -1 al reves
		/**
		 * Accumulator spent on gifts: drags add 25 per pixel moved, each frame with gifts on adds
		 * 50, and each release costs 2000.
		 */
		private int frecuenciaLanzaRegalo=0;
		@Override
		public void onTouchEvent(MotionEvent event) {   		
			float x=event.getX();
			float y=event.getY();
			// Zona central de la pantalla donde un toque activa la musica
	        float x1=0.2f*AnchoDevice;
	        float x2=0.8f*AnchoDevice;
	        float y1=0.2f*AltoDevice;
	        float y2=0.8f*AltoDevice;
			
			
			if (event.getAction()==MotionEvent.ACTION_DOWN)
	        {
	        		activarMusica=0;
	        		lastX=x;
	        		lastY=y;
	        }
	           else if (event.getAction()==MotionEvent.ACTION_MOVE)
	          {
	        	  // Sums |dx|+|dy| across the gesture; a move 10 px right and 6 px down already
	        	  // gives 16, enough to rule out a tap.
	        	  activarMusica+=(int)(Math.abs(x-lastX)+Math.abs(y-lastY));
	        	  desplaSantaX+=x-lastX;
	        	  desplaSantaY+=y-lastY;
	        	  // At 25 per pixel, 80 px of drag in total fills the 2000 needed for one gift.
	        	  frecuenciaLanzaRegalo+=(int)(Math.abs(x-lastX)*25);
		        	  frecuenciaLanzaRegalo+=(int)(Math.abs(y-lastY)*25);

		        	  if (desplaSantaY>300){desplaSantaY=300;}
	        	  else if (desplaSantaY<-300){desplaSantaY=-300;}
	        	  lastX=x;
	        	  lastY=y;
	        	  
	          }
	          else if (event.getAction()==MotionEvent.ACTION_UP)
	          {
	        	  // In demo mode, or after a drag of 15 px or more, lifting the finger does
	        	  // nothing.
	        	  if (LiveWallpaperSettings.esDemo || activarMusica>=15){}
		        	  else
	        	 	if (haveMusic && x>x1 && x<x2 && y>y1&&y<y2){
	        		// A tap while music plays stops it; otherwise it starts the other track once,
	        		// without looping.
	        		if (musicplaying==true){stopMusic();}
	        		else{nMusic=(nMusic+1)%2;playMusic(nMusic+1, false, 255);}

	        	  }
	        	  
	          }
			super.onTouchEvent(event);
		}
		/**
		 * Total drag distance of the current gesture, in pixels.
		 */
		private int activarMusica=0;
		
		/**
		 * Consumes the external stop flag, paints one frame into the locked canvas and schedules
		 * the next. Removing any pending frame before posting keeps exactly one queued, even
		 * though surface, offset and visibility callbacks also call this; 40 ms gives about 25
		 * frames per second.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			// A static flag set outside this engine; clearing it here means the stop request is
			// handled once.
			if (Incoming.ordenPararMusica)
			{
				Incoming.ordenPararMusica=false;
				if(musicplaying)
				{stopMusic();}
			}
			engineCanvas=null;
			try{
		        // lockCanvas can return null, for example before the surface is ready; the frame
		        // is then skipped but the loop still reposts.
		        engineCanvas = holder.lockCanvas();
				if (engineCanvas != null) {pintarWallpaper(engineCanvas);}
			} finally{
				// In finally so the canvas is released and posted even when painting throws.
				if (engineCanvas != null) {holder.unlockCanvasAndPost(engineCanvas);}
			}
			mHandler.removeCallbacks(mDrawPattern);
			if (mVisible) {mHandler.postDelayed(mDrawPattern, 40);}
		}
		/**
		 * Shared with the draw helpers, which read it directly; it only refers to a usable canvas
		 * while pintarWallpaper runs.
		 */
		public Canvas engineCanvas;
		
		
		
		
		// CANTIDAD
		//low
		//average
		//high
		
		private String cantidadNieve="low";
		private String cantidadViento="low";
		private String tipoNieve="1";
		private String tipoArbol="1";
		private String tipoCiudad="6";
		private String tipoSanta="1";
		private Boolean haveMusic=false;
		
		/**
		 * When true, the day value comes from the wall clock; otherwise from a fast simulated
		 * cycle.
		 */
		private Boolean diaNocheReal=true;
		private Boolean primeraVezYActualiza=true;
		private int[] repiteEfecto={3,1,4,1};
		
		
		
		
		
		
		
		
		private Boolean gifts=true;
		private Boolean stars=true;
		private Boolean clouds=true;
		private int snowShape=0;
		private int treeLights=0;
		private int townLights=5;
		private int santaPos=0;
		
		long nowTiempo=0;
		long lastTiempo=0;
		long efectoTiempo=0;
		/**
		 * Most animation phases advance per frame, so motion speed follows the 40 ms repost rather
		 * than elapsed time.
		 */
		long contadorCiclos=0;// Un ciclo por fotograma
		/**
		 * Time of day on a 0..24000 scale, about 1000 per hour.
		 */
		int horaDelDia1000=0;
		/**
		 * Updates the clock and frame counter, computes the shared wind value, then draws the
		 * scene followed by the falling particles, so the particles appear in front of everything.
		 */
		void pintarWallpaper(Canvas c) {
			// DATOS Y ACTUALIZACION DE ANIMACION

			lastTiempo=nowTiempo;
			nowTiempo=System.currentTimeMillis();
			contadorCiclos++;
			if (diaNocheReal)
			{
				Date tmpDate= new Date();
				// Hours count 1000, minutes 17 and seconds one per three: 18:30:45 gives
				// 18000+510+15 = 18525.
				horaDelDia1000=tmpDate.getHours()*1000;
				horaDelDia1000+=tmpDate.getMinutes()*17;
				horaDelDia1000+=tmpDate.getSeconds()/3;
			
			}
			else
			{
				// Simulated cycle: one unit per 10 ms, so the full 24000 passes in 240 seconds.
				horaDelDia1000=(int)(nowTiempo/10%(24000));
			}
							
			
			
			c.save();
			
			if (nowTiempo>(efectoTiempo+6000) || primeraVezYActualiza==true)
			{
				
				
				primeraVezYActualiza=false;
			}
			
			//pintar casitas, nieve y personaje simple.
			

			vientoNieve=0;
			// Sum of three sines, so it stays within -3..3; periods of about 5.7 s, 9 s and 12.6 s
			// make gusts that rarely repeat.
			double nowT=nowTiempo;
			vientoNieve+=Math.sin(0.0011f*nowT);
			vientoNieve+=Math.sin(0.0007f*nowT);
			vientoNieve+=Math.sin(0.0005f*nowT);

			pintarFondo1(c);
			
			
			// At most one particle spawns per frame, so raising the amount to 100 fills in over
			// 100 frames, about 4 seconds.
			creaUnaParticula();
			mueveParticulas();
			pintaParticulas(c);
			
			c.restore();

			
		}
		
		/**
		 * Moves the flying sprite, adds a wobble and sway, draws the current frame and releases
		 * gifts when the accumulator allows.
		 */
		void pintaSanta1(Canvas c){

			// Scale relative to a 768-pixel-tall reference; 1.0 on a display 768 px high.
			double scaleM=((double)(AltoDevice))/768;
			desplaSantaX+=3*santaDireccion;
			// Crossing ±1000 reverses direction and snaps the offset just inside the far side:
			// moving left past -1000 flips to +1 and restarts at -950.
			if (desplaSantaX>1000 || desplaSantaX<-1000){santaDireccion=-santaDireccion;if (santaDireccion<0){desplaSantaX=950;}else{desplaSantaX=-950;}}
			// desplaSantaY vuelve poco a poco a cero
			if (desplaSantaY>3){desplaSantaY-=3;}
			else if (desplaSantaY<-3){desplaSantaY+=3;}
	        int x=AnchoDevice*5/10+(int)desplaSantaX;
	        int y;
	        // Lane 1 stays at 75% of height and lane 2 at 30%; lane 0 uses the low lane when
	        // moving right and the high lane when moving left.
	        if (santaPos==1){y=AltoDevice*75/100+(int)desplaSantaY;}
	        else if (santaPos==2){y=AltoDevice*30/100+(int)desplaSantaY;}
	        else if (santaDireccion>0){y=AltoDevice*75/100+(int)desplaSantaY;}
	        else{y=AltoDevice*30/100+(int)desplaSantaY;}
	        // Four sines per axis, each scaled by 10*scaleM, give a wobble of at most ±40 px at
	        // 768 px height.
	        double nowT=((double)nowTiempo)/5;
	        double yy=0;
	        yy+=Math.sin(nowT*0.001f);
	        yy+=Math.sin(nowT*0.0017f);
	        yy+=Math.sin(nowT*0.0021f);
	        yy+=Math.sin(nowT*0.0037f);
	        yy=yy*scaleM*10;
	        double xx=0;
	        xx+=Math.sin(nowT*0.0009f);
	        xx+=Math.sin(nowT*0.0013f);
	        xx+=Math.sin(nowT*0.0023f);
	        xx+=Math.sin(nowT*0.0041f);
	        xx=xx*scaleM*10;
			x+=(int)xx;
			y+=(int)yy;
			
			// Recent drags and pending gifts add sway: an accumulator of 3000 and a vertical
			// offset of 60 add 3+4 = 7 degrees; capped at 10, so amplitude tops out at 13 degrees.
			float rotaExtra=Math.abs(frecuenciaLanzaRegalo/1000f)+Math.abs(desplaSantaY/15);
			if(rotaExtra>10.0f){rotaExtra=10.0f;} 
			
	        // sin(0.2*frames) repeats about every 31 frames, roughly 1.26 s.
	        float giro = (float)((3+rotaExtra)*Math.sin(0.2f*(double)contadorCiclos));
	        float giroDireccion=0;
	        // A 180-degree Y rotation mirrors the sprite to face left. Frame index (frames/3)%4
	        // shows each of the four images for three frames.
	        if (santaDireccion<0){giroDireccion=180;}
	        
	        //  El seno empleado es para simular que se tambalea el santa
	        draw3DSpriteTr(Grafico_santa+(((int)contadorCiclos/3)%4),x,y,0,giroDireccion,giro,(float)scaleM,(float)scaleM,0.5f,0.3f);
	        
	        if (gifts)
	        {
		        // Adding 50 per frame releases a gift about every 40 frames without any dragging;
		        // release only happens on even frames.
		        frecuenciaLanzaRegalo+=50;
	        	
		        if (frecuenciaLanzaRegalo>2000 && (contadorCiclos%2)==0)
		        {
		        	frecuenciaLanzaRegalo-=2000;
		        	// Capping the remainder at 6000 limits the backlog to three more gifts.
		        	if (frecuenciaLanzaRegalo>6000){frecuenciaLanzaRegalo=6000;}// Para que no se acumulen los regalos
		        	
			        // Gifts start 90*scaleM behind the sprite, on the side opposite its travel
			        // direction.
			        x-=90*scaleM*santaDireccion;
			        y-=5*scaleM;
		        	creaUnaParticulaGift(x, y);
		        }
	        }
	}
	// Gestión de nieve.
	
		public static final int MAXIMO_PARTICULAS=100;
		
		private int NieveNumero=100;
		
		
        /**
         * One pooled particle: position, velocity, a creada flag marking the slot live, age in
         * frames, base scale, and rotation with its per-frame change in degrees.
         */
        private class Particula{
        float x=0;float y=0;
        float vx=0;float vy=0;
        boolean creada =false;
		int tiempo;
		float sizeH;
		float giro;
		float vgiro;
        public Particula(){}
		}
        
        /**
         * Revives the first free slot among the first NieveNumero, just above the top edge with vx
         * in -1..1 and vy in 4..10; if all are live, nothing spawns.
         */
        void creaUnaParticula()
        {
	        for (int n =0;n<NieveNumero;n++)
	        {
	        	if (particula[n].creada==false)
	        	{
	        		particula[n].x=(float)Math.random()*AnchoDevice;
	        		particula[n].y=-10;
	        		particula[n].vx=(float)Math.random()*2-1;
	        		particula[n].vy=(float)Math.random()*6+4;
	        		particula[n].creada=true;
	        		break;
	        	}
	        }
        }
        /**
         * Horizontal motion adds the wind scaled by the particle's own fall speed, so faster
         * particles drift further, which reads as nearer.
         */
        void mueveParticulas()
        {
	        for (int n =0;n<NieveNumero;n++)
	        {
	        	if (particula[n].creada){
	        		particula[n].x+=particula[n].vx*fuerzaViento;
	        		particula[n].y+=particula[n].vy;
	        		particula[n].x+=vientoNieve*particula[n].vy*fuerzaViento;
		        		
	        		// Wraps with a 10 px margin: on a 480 px display a particle at x=-6 reappears
	        		// at 484.
	        		if (particula[n].x<-5){particula[n].x+=AnchoDevice+10;}
        		else if (particula[n].x>AnchoDevice+5){particula[n].x-=AnchoDevice+10;}
		        		
	        		// Past the bottom edge the slot is freed for creaUnaParticula to reuse.
	        		if (particula[n].y>AltoDevice+10)
	        		{particula[n].creada=false;}
	        	}
	        }
	        
        }
        /**
         * Faster particles draw larger: scale vy*0.05 runs from 0.2 to 0.5. The rotation n*17
         * stays fixed for each slot.
         */
        void pintaParticulas(Canvas c)
        {
	        for (int n =0;n<NieveNumero;n++)
	        {
	        	if (particula[n].creada){
	            	float scaleM=particula[n].vy*0.05f;
	            	draw3DSpriteTr(Grafico_nieve+snowShape,(int)particula[n].x,(int)particula[n].y,0,0,n*17,scaleM,scaleM,0.5f, 0.5f);
	        	}
	        }
        }
        
        
      //=====================================================================
        private float MiXOffset=0;
        
        // Variables de humo de chimenea
        
        public static final int MAXIMO_PARTICULAS2=40;
        /**
         * Pool of 40 particles that rise, spread and fade.
         */
        Particula[] particulaHumo=new Particula[MAXIMO_PARTICULAS2];
        
        /**
         * Spawns at (-138, -154) scaled by width/480, measured from screen center and bottom; on
         * 480x800 that is x=102 and y=646 once the painter adds half the width.
         */
        void creaUnaParticulaHumo2()
        {
	        for (int n =0;n<MAXIMO_PARTICULAS2;n++)
	        {
	        	if (particulaHumo[n].creada==false)
	        	{
	        		particulaHumo[n].tiempo=0;
	        		float scaleM=(AnchoDevice/480f);
	        		particulaHumo[n].sizeH=0.8f*scaleM;
	        		float x=-138;
	        		float y=-154;
	        		x*=scaleM;
	        		y*=scaleM;
	        		y+=AltoDevice;
	        		
	        		particulaHumo[n].x=x;
	        		particulaHumo[n].y=y;
	        		particulaHumo[n].vx=(float)((Math.random()*3-1.5)*scaleM);
	        		particulaHumo[n].vy=-(float)((Math.random()*3+2)*scaleM);
	        		
	        		particulaHumo[n].creada=true;
	        		break;
	        	}
	        }
        }
        /**
         * Rises with the wind and retires after 40 frames.
         */
        void mueveParticulasHumo()
        {
	        for (int n =0;n<MAXIMO_PARTICULAS2;n++)
	        {
	        	if (particulaHumo[n].creada){
	        		particulaHumo[n].x+=particulaHumo[n].vx*fuerzaViento;
	        		particulaHumo[n].y+=particulaHumo[n].vy;
	        		particulaHumo[n].x+=vientoNieve*1*fuerzaViento;
	        		particulaHumo[n].tiempo++;
	        		
	        		if (particulaHumo[n].tiempo>40)
	        		{particulaHumo[n].creada=false;}
	        	}
	        }
        }
        /**
         * Alpha falls from 210 by 5 per frame to 10 at age 40 while scale grows from 0.9 to 4.9
         * times the base; width uses half that scale.
         */
        void pintaParticulasHumo(Canvas c)
        {
	        for (int n =0;n<MAXIMO_PARTICULAS2;n++)
	        {
	        	if (particulaHumo[n].creada){
		        	float scaleM=(0.9f+0.1f*particulaHumo[n].tiempo)*particulaHumo[n].sizeH;       		
		        	setAlpha(210-(particulaHumo[n].tiempo*5));
	        		draw3DSpriteTr(Grafico_humo,AnchoDevice/2+(int)particulaHumo[n].x,(int)particulaHumo[n].y,0,0,0,scaleM*0.5f,scaleM, 0.5f, 0.5f);
	        	}
	        }
        	// Restores full opacity for the draws that follow.
        	setAlpha(255);
        	
        }   
        
        
        
        // VARIABLES REGALITOS ************************************************************************
       
        
        Particula[] particulaGift=new Particula[MAXIMO_PARTICULAS2];
        
        
        
        /**
         * Scale comes from the shorter screen side over 650; vy starts between -8 and 2, so most
         * gifts are tossed upward before gravity takes over.
         */
        void creaUnaParticulaGift(float x, float y)
        {
	        for (int n =0;n<MAXIMO_PARTICULAS2;n++)
	        {
	        	if (particulaGift[n].creada==false)
	        	{
	        		particulaGift[n].tiempo=0;
	        		float scaleM=MinDevice/650f;
	        		particulaGift[n].sizeH=scaleM;
	        		
	        		particulaGift[n].x=x;
	        		particulaGift[n].y=y;
	        		particulaGift[n].vx=(float)((Math.random()*20-10)*scaleM);
	        		particulaGift[n].vy=2-(float)((Math.random()*10));
	        		particulaGift[n].giro=-(float)((Math.random()*360));
	        		particulaGift[n].vgiro=(float)((Math.random()*20-10));
	        		
	        		particulaGift[n].creada=true;
	        		break;
	        	}
	        }
        }
        /**
         * Gravity adds 1.5 px per frame to vy: starting at -8, a gift climbs for about 6 frames
         * before falling, and it is freed 20 px below the bottom.
         */
        void mueveParticulasGift()
        {
	        for (int n =0;n<MAXIMO_PARTICULAS2;n++)
	        {
	        	if (particulaGift[n].creada){
	        		particulaGift[n].x+=particulaGift[n].vx;
	        		particulaGift[n].y+=particulaGift[n].vy;
	        		particulaGift[n].vy+=1.5f;
	        		particulaGift[n].giro+=particulaGift[n].vgiro;
	        		particulaGift[n].tiempo++;
	        		
	        		if (particulaGift[n].y>AltoDevice+20)
	        		{particulaGift[n].creada=false;}
	        	}
	        }
        }
        
        /**
         * Slot index picks one of the four gift images, so a given slot always shows the same
         * image.
         */
        void pintaParticulasGift(Canvas c)
        {
	        for (int n =0;n<MAXIMO_PARTICULAS2;n++)
	        {
	        	if (particulaGift[n].creada){
		        	float scaleM=particulaGift[n].sizeH;       		
	        		draw3DSpriteTr(Grafico_gift+(n%4),(int)particulaGift[n].x,(int)particulaGift[n].y,0,0,particulaGift[n].giro,scaleM,scaleM, 0.5f, 0.5f);
	        	}
	        }
        	setAlpha(255);
        }
	
	

	    /**
	     * Sprite slot of the cloud image.
	     */
	    public static final int Grafico_nubes=14;
	    
	    /**
	     * Triangle wave with a 60-step period, clamped to 40..255: step 2 gives 40, step 12 gives
	     * 120 and step 28 gives 255.
	     */
	    private int alphaCiclico1(int ciclo)
	    {
	    	ciclo=ciclo%(60);
	    	int a;
	    	if(ciclo<30){a=ciclo*10;}
	    	else{a=(60-ciclo)*10;}
	    	if (a<40){a=40;}
	    	else if(a>255){a=255;}
	    	return a;
	    }
	    /**
	     * Gentler triangle wave for the stars that stays between 160 and 250 for steps 0..59, e.g.
	     * step 10 gives 190.
	     */
	    private int alphaCiclico2(int ciclo)
	    {
	    	ciclo=ciclo%(60);
	    	int a;
	    	if(ciclo<30){a=ciclo*3;}
	    	else{a=(60-ciclo)*3;}
	    	a=160+a;
	    	
	    	if (a<120){a=120;}
	    	else if(a>255){a=255;}
	    	return a;
	    }
	    
	    /**
	     * Tree light positions in 1024x768 reference coordinates; luzX, luzY and luzRGB are
	     * parallel arrays of 16 entries.
	     */
	    private int[] luzX={653,640,660,633,663,682,668,656,635,610,632,650,684,667,640,605};
	    private int[] luzY={145,171,191,227,240,253,275,300,314,333,350,363,385,398,410,410};
	    private int[] luzRGB={0xFFFF5555,0xFFFF7755,0xFF55BB55,0xFFDD55FF,0xFF88BB55,
	    					  0xFFFF5555,0xFFFF7755,0xFF55BB55,0xFFDD55FF,0xFF88BB55,
	    					  0xFFFF5555,0xFFFF7755,0xFF55BB55,0xFFDD55FF,0xFF88BB55,
	    					  0xFFFF5555};
	    /**
	     * Five tints that town patterns 2 and 5 cycle through by light index.
	     */
	    private int[] luzMulticolor={0xFFFF9999,0xFFFFAA88,0xFF88BB88,0xFFDD99FF,0xFF99BB77};
	    
	    /**
	     * Six star positions as x,y pairs in reference coordinates.
	     */
	    private int[] starData={35,358,136,209,489,238,497,73,744,12,917,244};

	    
	    // x, y, escala (en centesimas) y ciclo de encendido de cada luz de la ciudad
	    private int[] luzData={263,  53 ,40,   1,
								260,  67 ,40,   2,
								256,  79 ,40,   3,
								247,  99 ,40,   4,
								242, 114 ,40,   5,
								236, 127 ,40,   6,
								230, 141 ,40,   7,
								224, 152 ,40,   8,
								219, 165 ,40,   9,
								211, 182 ,40,   10,
								204, 196 ,40,   11,
								194, 211 ,40,   12,
								185, 228 ,40,   13,
								174, 247 ,40,   14,
								272 ,83,40,   1,
								280 ,95,40,   2,
								287 ,109,40,   3,
								297 ,123,40,   4,
								307 ,140,40,   5,
								317 ,157,40,   6,
								328 ,171,40,   7,
								337 ,184,40,   8,
								349 ,198,40,   9,
								359 ,212,40,   10,
								372 ,227,40,   11,
								382 ,239,40,   12,
								134, 288, 30,   15,
								139, 290, 30,   16,
								142, 294, 30,   17,
								146, 295, 30,   18,
								150, 294, 30,   19,
								156, 289, 30,   20,
								160, 283, 30,   21,
								165, 278, 30,   22,
								181, 283, 30,   23,
								189, 285, 30,   24,
								197, 280, 30,   25,
								203, 272, 30,   26,
								211, 265, 30,   27,
								219, 266, 30,   28,
								228, 275, 30,   29,
								238, 281, 30,   30,
								248, 281, 30,   31,
								260, 278, 30,   32,
								270, 268, 30,   33,
								279, 260, 30,   34,
								289, 253, 30,   35,
								298, 256, 30,   36,
								313, 262, 30,   37,
								327, 368, 30,   38,
								340, 272, 30,   39,
								357, 270, 30,   40,
								373, 264, 30,   41,
								382, 257, 30,   42,
								393, 248, 30,   43,
								408, 276, 40,   44,
								431, 288, 40,   46,
								462, 300, 40,   48,
								507, 304, 40,   50,
								552, 304, 40,   52,
								581, 294, 40,   54,
								600, 277, 40,   56,
								637, 97,40,   2,
								646, 103,40,   4,
								661, 110,40,   6,
								677, 120,40,   8,
								706, 124,40,   10,
								737, 121,40,   12,
								763, 114,40,   14,
								788, 109,40,   16,
								805, 98 ,40,   18,
								662, 135,	 30,   20,
								670, 151,	 30,   21,
								679, 166,	 30,   22,
								692, 187,	 30,   23,
								706, 211,	 30,   24,
								722, 239,	 30,   26,
								717, 248,	 30,   27,
								711, 258,	 30,   28,
								702, 268,	 30,   29,
								692, 274,	 30,   20,
								742, 246,	 30,   26,
								747, 255,	 30,   27,
								751, 261,	 30,   28,
								756, 268,	 30,   29,
								762, 274,	 30,   30,
								769, 282,	 30,   31,
								777, 290,	 30,   32,
								782, 301,	 30,   38,
								778, 311,	 30,   39,
								777, 317,	 30,   40,
								775, 322,	 30,   41,
								773, 328,	 30,   42,
								769, 335,	 30,   43,
								766, 342,	 30,   44,
								760, 357,	 30,   45,
								827, 300,	 30,   38,
								829, 308,	 30,   39,
								830, 314,	 30,   40,
								832, 322,	 30,   41,
								834, 331,	 30,   42,
								837, 339,	 30,   43,
								839, 349,	 30,   44,
								842, 356,	 30,   45,
								845, 365,	 30,   46,
								803, 305,	 30,   38,
								802, 313,	 30,   39,
								802, 318,	 30,   40,
								800, 324,	 30,   41,
								799, 329,	 30,   42,
								798, 335,	 30,   43,
								797, 342,	 30,   44,
								795, 351,	 30,   45,
								794, 359,	 30,   46,
								792, 366,	 30,   47,
								790, 375,	 30,   48,
								788, 383,	 30,   49,
								786, 394,	 30,   50,
								784, 405,	 30,   51,
								781, 413,	 30,   52,
								778, 422,	 30,   53,
								776, 430,	 30,   54,
								775, 439,	 30,   55,
								850, 386,	 30,   48,
								848, 396,	 30,   49,
								843, 409,	 30,   50,
								840, 416,	 30,   51,
								834, 421,	 30,   52,
								829, 423,	 30,   53,
								522, 403, 20,   1,
								515, 409, 20,   2,
								508, 414, 20,   3,
								503, 416, 20,   4,
								496, 416, 20,   5,
								492, 415, 20,   6,
								486, 414, 20,   7,
								481, 413, 20,   8,
								438, 464, 20,   9,
								445, 472, 20,   10,
								452, 476, 20,   11,
								462, 480, 20,   12,
								472, 483, 20,   13,
								482, 483, 20,   14,
								492, 480, 20,   15,
								500, 475, 20,   16,
								509, 468, 20,   17,
								515, 463, 20,   18,
								521, 457, 20,   19,
								528, 450, 20,   20,
								536, 457, 20,   21,
								540, 462, 20,   22,
								545, 469, 20,   23,
								550, 473, 20,   24,
								556, 474, 20,   25,
								562, 472, 20,   26,
								568, 468, 20,   27
	    };

	    

	    ///////////////
	    Camera mCamera = new Camera();
	    /**
	     * One camera and matrix are reused for every sprite draw, so nothing is allocated per
	     * sprite.
	     */
	    Matrix mMatrix = new Matrix();


	    /**
	     * Paints back to front: black fill, background, stars, tree lights, town lights, gifts,
	     * rear clouds, the flying sprite, and finally front clouds that can cover it.
	     */
	    void pintarFondo1(Canvas c)
	    {
			c.drawColor(0xFF000000);

			// The scene is 1024*scaleM wide; on a 480x800 display that is about 1067, leaving 587
			// px of slack, so xx runs from +293 at offset 0 to -293 at offset 1. With 10 px of
			// slack or less it stays centered.
			double scaleM=((double)(AltoDevice))/768;
			double anchopantalla=(1024)*scaleM;
			double libertadancho=anchopantalla-AnchoDevice;
			int xx;
			if(libertadancho>10){xx=-(int)((MiXOffset-0.5f)*libertadancho);}
			else {xx=0;}
			
	        // Anchored at bottom center, so the reference point (512, 768) always lands on the
	        // bottom edge.
	        draw3DSpriteTr(Grafico_casitas,AnchoDevice/2+xx,AltoDevice,0,0,0,(float)(scaleM),(float)(scaleM), 0.5f, 1f);

	        // Estrellitas
	        if (stars){
	        setColorFilterMulAdd(0xFFFFFFFF,0);
	        
	        	
	        int nn=(starData.length)/2;
	        for (int n=0;n<nn;n++)
	        {
		        // All stars share the same alpha each frame, so they pulse together.
		        setAlpha(alphaCiclico2((int)contadorCiclos*10));
	            float xluz=starData[n*2];
	            float yluz=starData[n*2+1];
	            float sluz=0.25f;	    
	            
	            // Reference coordinates map to the screen around x=512 and y=768: the point (612,
	            // 668) at scale 1 sits 100 px right of center and 100 px above the bottom.
	            int lucesX=AnchoDevice/2+xx+(int)((xluz-512)*scaleM);
	            int lucesY=AltoDevice+(int)((yluz-768)*scaleM);
		        draw3DSpriteTr(Grafico_luz+2,lucesX,lucesY,0,0,0,(float)(scaleM)*sluz,(float)(scaleM)*sluz, 0.5f, 0.5f);
	        }
	        
	        resetColorFilterMulAdd();
	        
	        
	        setAlpha(255);
	        }
	        for (int n=0;n<luzX.length;n++)//LUZ ARBOL
	        {
	            float xluz=luzX[n];
	            float yluz=luzY[n];
	            int lucesX=AnchoDevice/2+xx+(int)((xluz-512)*scaleM);
		        int lucesY=AltoDevice+(int)((yluz-768)*scaleM);
	                   
		        
	     
		        // Pattern 0 chases colored lights with phases 10 steps apart; pattern 1 uses one
		        // tint with phases 5 apart; pattern 2 runs colored lights three times faster.
		        if (treeLights==0)
		        {
		        	setAlpha(alphaCiclico1(1000-n*10+(int)contadorCiclos));
				    setColorFilterMulAdd(luzRGB[n],0);
			        draw3DSpriteTr(Grafico_luz,lucesX,lucesY,0,0,0,0.5f*(float)scaleM,0.5f*(float)scaleM, 0.5f, 0.5f);
		        }
		        else if (treeLights==1)
		        {
		        	setAlpha(alphaCiclico1(1000-n*5+(int)contadorCiclos));
				    setColorFilterMulAdd(0xFFFFFFCC,0);
			        draw3DSpriteTr(Grafico_luz,lucesX,lucesY,0,0,0,0.5f*(float)scaleM,0.5f*(float)scaleM, 0.5f, 0.5f);
		        }
		        else if (treeLights==2)
		        {
		        	setAlpha(alphaCiclico1(n*3+(int)contadorCiclos*3));
		        	setColorFilterMulAdd(luzRGB[n],0);
			        draw3DSpriteTr(Grafico_luz,lucesX,lucesY,0,0,0,0.5f*(float)scaleM,0.5f*(float)scaleM, 0.5f, 0.5f);
		        }
	            
	           // Reset on every pass so no tint carries into the next light or layer.
	           resetColorFilterMulAdd();
		        setAlpha(255);
	            
			  }
	        //LUCES CIUDAD ***************************************
	        
	        if(townLights==1){setColorFilterMulAdd(0xFFFFFFFF,0);}
	        else if(townLights==0 || townLights==3 || townLights==4){setColorFilterMulAdd(0xFFFFFFB8,0);}
	        
	        // Four ints per town light: x, y, scale in hundredths and switch-on order.
	        int nn=(luzData.length)/4;

            // Counts 0..61, advancing every second frame, so one full sweep takes 124 frames,
            // about 5 seconds.
            int temporal=(int)(contadorCiclos/2)%62;
            
	        for (int n=0;n<nn;n++)
	        {
	            float xluz=luzData[n*4];
	            float yluz=luzData[n*4+1];
	            float sluz=0.01f*luzData[n*4+2];	    
	            int   nluz=luzData[n*4+3];	    
	            
        // Pattern 6 skips every town light.
        if (townLights<6)
        {

        	  // && binds tighter than ||: pattern 4 lights everything; otherwise a light shows
        	  // once temporal passes its order, and patterns 0..2 also blank all lights at steps
        	  // 56, 58 and 60. With temporal 20, order 15 is lit and order 25 is not.
        	  if(townLights==4 || nluz<temporal && (townLights==3 || townLights==5 
				    		   || temporal!=56 && temporal!=58 && temporal!=60)
				   )
				{
	        	  
	            	 // Patterns 2 and 5 retint each light; the others keep the tint set before the
	            	 // loop for the whole pass.
	            	 if(townLights==2 || townLights==5){setColorFilterMulAdd(luzMulticolor[n%luzMulticolor.length],0);}
        			 if(townLights==3 || townLights==4 || townLights==5)
        			 {
	        			 // Patterns 3..5 also twinkle each light through alphaCiclico1.
	        			 setAlpha(alphaCiclico1((int)(n*10+(contadorCiclos*10))));
        			 }
	            
	        
	            int lucesX=AnchoDevice/2+xx+(int)((xluz-512)*scaleM);
	            int lucesY=AltoDevice+(int)((yluz-768)*scaleM);
	                      
		        draw3DSpriteTr(Grafico_luz+2,lucesX,lucesY,0,0,0,(float)scaleM*sluz,(float)scaleM*sluz, 0.5f, 0.5f);
			        }
        }
	        }
	            
	           // Clears the tint and alpha left by the town lights.
	           resetColorFilterMulAdd();
	           setAlpha(255);

	        //===========================================================
	        // REGALITOS *****************************************************************

	        mueveParticulasGift();
	        // Gifts still move and fall after the setting is turned off, because only their
	        // release is gated.
	        pintaParticulasGift(c);
	        
	        //===========================================================
	        
	        int xn;
	    	if (clouds)
	    	{
	        // Rear clouds scroll 1 px per frame; two copies spaced xn apart keep the span filled,
	        // and the offset wraps every 1024*scaleM frames.
	        xn=(int)(1024*scaleM);
	        
	        setColorFilterMulAdd(0xFFDDAAFF,0);
	        setAlpha(255);
	        draw3DSpriteTr(Grafico_nubes,AnchoDevice/2+xx+(int)contadorCiclos%xn,AltoDevice,0,0,0,(float)scaleM,(float)scaleM, 0.5f, 1.0f);
	        draw3DSpriteTr(Grafico_nubes,AnchoDevice/2+xx+(int)contadorCiclos%xn-xn,AltoDevice,0,0,0,(float)scaleM,(float)scaleM, 0.5f, 1.0f);
	        resetColorFilterMulAdd();
	        setAlpha(255);
	    	}


	        //DIBUJO DE SANTA
	    	if(santaPos<3)
	    	{
	    		// Drawn after the rear clouds and before the front ones, so the sprite can pass
	    		// behind the front layer.
	    		pintaSanta1(c);
	    	}
	        
	        //CUBRO
	        if (clouds)
	    	{
	        // Front clouds use double scale and speed, alpha 200, and are anchored at 75% of their
	        // height so they hang lower over the bottom edge.
	        setColorFilterMulAdd(0xFFEEDDFF,0);
	        setAlpha(200);
	        xn=(int)(1024*scaleM*2);
	        draw3DSpriteTr(Grafico_nubes,AnchoDevice/2+xx+(int)(contadorCiclos*2)%xn,AltoDevice,0,0,0,(float)(scaleM*2),(float)(scaleM*2), 0.5f, 0.75f);
	        draw3DSpriteTr(Grafico_nubes,AnchoDevice/2+xx+(int)(contadorCiclos*2)%xn-xn,AltoDevice,0,0,0,(float)(scaleM*2),(float)(scaleM*2), 0.5f, 0.75f);
	        resetColorFilterMulAdd();
	        setAlpha(255);
	    	}

	    }
	    
	    
	    /**
	     * Wind multiplier set from preferences: 0.12, 0.4 or 1.0.
	     */
	    private float fuerzaViento=0.5f;
	    /**
	     * Shared gust value recomputed each frame in pintarWallpaper and read by the particle
	     * movers.
	     */
	    private float vientoNieve=0;
	    //=====================================================================
	    
	    
	    //-------------------------------------------------------------------------------------------------
	    // CONSTANTES 2D. de ayuda
	    public static final int POS_UP_LEFT    =0;
	    /**
	     * Anchor codes for drawSprite: the point passed in becomes that corner or center of the
	     * bitmap, and 0 means top-left.
	     */
	    public static final int POS_UP_RIGHT   =1;
	    public static final int POS_DOWN_LEFT  =2;
	    public static final int POS_DOWN_RIGHT =3;
	    public static final int POS_CENTER     =4;
	    public static final int POS_UP_CENTER  =5;
	    public static final int POS_DOWN_CENTER=6;
	    
	    
	    
	    //=========================================================================================================================
	    // VAR

	    int AnchoDevice=100;
	    /**
	     * Placeholder sizes until initFrameParams reads the real display.
	     */
	    int AltoDevice=100;
	    int MaxDevice=100;
	    int MinDevice=100;
	    /**
	     * Target density for decoding, so resources are scaled relative to high density.
	     */
	    private int EngineInDensity=DisplayMetrics.DENSITY_HIGH;
	    
	    
	    /**
	     * Capacity of the sprite table; slot numbers must stay below it.
	     */
	    private static final int MaxSprites=100;    
	    
	    private Bitmap Sprites[]=new Bitmap[MaxSprites];    
	    
	    
	    // Gestión de constantes
	    
		public static final int Grafico_gift=15;
	    public static final int Grafico_humo=10;
		public static final int Grafico_luz=11;
		public static final int Grafico_casitas=0;
		public static final int Grafico_nieve=3;
		public static final int Grafico_santa=6;
	    
	    /**
	     * Main falling-particle pool of 100 slots, of which only the first NieveNumero are active.
	     */
	    Particula[] particula=new Particula[MAXIMO_PARTICULAS];

	    //********************** MEDIDAS E INICIO ENGINE *****************************************************************
	    
		void initFrameParams()
		 {
		       // Reads the display's own metrics rather than the width and height passed to
		       // onSurfaceChanged.
		       DisplayMetrics metrics =new DisplayMetrics();
				Display display =((WindowManager) LiveWallpaper.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		       display.getMetrics(metrics);
		       AnchoDevice=metrics.widthPixels;
		       AltoDevice=metrics.heightPixels;
		       
		       // Min and max sides support size-relative scaling such as the gift size.
		       if (AnchoDevice>=AltoDevice){MinDevice=AltoDevice;MaxDevice=AnchoDevice;}
		       else{MinDevice=AnchoDevice;MaxDevice=AltoDevice;}
		       
		       
		       // Rotation 0 or 180 counts as portrait and anything else as landscape.
		       int rotation = display.getOrientation();
		        
				if ((rotation==Surface.ROTATION_0) ||rotation==Surface.ROTATION_180)
		        {
		        	mHorizontal=false;
		        }
		        else{mHorizontal=true;}//Landscape
		       
		}

	    
		//=========================================================================================================
	    // Para gestionar los Sprites

		public boolean createSprite(int numerosprite,int ancho,int alto)
		{
			// Replaces a slot with a blank ARGB bitmap, returning false if creating it throws an
			// Exception.
			boolean cargado=false;
			try{
				removeSprite(numerosprite);
				Sprites[numerosprite] = Bitmap.createBitmap(ancho, alto,Bitmap.Config.ARGB_8888);
				cargado=true;
			}
			catch(Exception objException){}
			return cargado;
		}
		/**
		 * Stops at the first failure; slots created before it stay in place.
		 */
		public boolean createSprites(int numerosprite,int spritesacrear,int ancho,int alto)
		{
			for (int aux=0;aux<spritesacrear;aux++)
			{
				if (!createSprite(numerosprite+aux, ancho,alto)){return false;}
			
			}
			return true;
		}
		
		/**
		 * Recycles the bitmap in a slot. On an empty slot isRecycled throws NullPointerException,
		 * which is caught and returns false; this is the path every first load takes. The slot
		 * still refers to the recycled bitmap until overwritten.
		 */
		public boolean removeSprite(int numerosprite)
		{
			boolean cargado=false;
			try{
				
				
				if (!Sprites[numerosprite].isRecycled())
				{
				Sprites[numerosprite].recycle();
				}
				
				cargado=true;
			}
			catch(Exception objException){}
			return cargado;
		}
		public int getSpriteWidth(int numerosprite)
		{
			// The slot must hold a bitmap, or these calls throw.
			return Sprites[numerosprite].getWidth();
		}
		public int getSpriteHeight(int numerosprite)
		{
			return Sprites[numerosprite].getHeight();
		}
		

		/**
		 * Decodes a resource into a slot with the engine's target density, returning false if
		 * decoding throws.
		 */
		public boolean loadSprite(int numerosprite,int recurso)
		{
			boolean cargado=false;
			
			try{
				removeSprite(numerosprite);
				BitmapFactory.Options bfopcion=new BitmapFactory.Options();
				bfopcion.inTargetDensity=EngineInDensity;
				Sprites[numerosprite] = BitmapFactory.decodeResource(LiveWallpaper.this.getResources(), recurso, bfopcion);
				
				cargado=true;
			}
			catch(Exception objException){}
			return cargado;
		}
		
		/**
		 * Same as loadSprite, but inSampleSize shrinks the decode: a factor of 2 halves both width
		 * and height.
		 */
		public boolean loadScaledSprite(int numerosprite,int recurso,int factorReduccion)
		{
			boolean cargado=false;
			
			try{
				removeSprite(numerosprite);
				BitmapFactory.Options bfopcion=new BitmapFactory.Options();
				
				bfopcion.inSampleSize=factorReduccion;
				
				bfopcion.inTargetDensity=EngineInDensity;
				Sprites[numerosprite] = BitmapFactory.decodeResource(LiveWallpaper.this.getResources(), recurso, bfopcion);
				
				
				cargado=true;
			}
			catch(Exception objException){}
			return cargado;
		}
		
		
		//=========================================================================
		//PINTAR SPRITES
		public void drawSprite(int numero,int x,int y)
		{			
			// Draws with its top-left at (x, y) through the shared tinted paint, onto
			// engineCanvas.
			engineCanvas.drawBitmap(Sprites[numero],x,y, FiltroSprite);
		}
		public void drawSprite(int numero,int x,int y,int position)
		{
			// Moves the point to the chosen anchor: POS_CENTER on a 64x32 bitmap at (100,100)
			// draws from (68,84); unknown codes behave like top-left.
			switch (position)
			{
			  case POS_UP_RIGHT: x=x-Sprites[numero].getWidth();break;
			  case POS_DOWN_LEFT: y=y-Sprites[numero].getHeight();break;
			  case POS_DOWN_RIGHT: x=x-Sprites[numero].getWidth();y=y-Sprites[numero].getHeight();break;
			  case POS_CENTER: x=x-Sprites[numero].getWidth()/2;y=y-Sprites[numero].getHeight()/2;break;
			  case POS_UP_CENTER: x=x-Sprites[numero].getWidth()/2;                                  break;
			  case POS_DOWN_CENTER: x=x-Sprites[numero].getWidth()/2;y=y-Sprites[numero].getHeight();break;
			}			
			drawSprite(numero, x, y);
		}
		/**
		 * Forwards unchanged to drawSprite.
		 */
		public void drawSpriteTr(int numero,int x,int y,int position)
		{
			drawSprite(numero, x, y,position);
		}
		
		/**
		 * Stretches the whole bitmap into the rectangle from (x1,y1) to (x2,y2).
		 */
		public void drawScaledSprite(int numero,int x1,int y1,int x2,int y2)
		{
			Rect Location= new Rect (x1,y1,x2,y2);
			engineCanvas.drawBitmap(Sprites[numero], null,Location, FiltroSprite);
			
		}
		public void drawScaledSpriteTr(int numero,int x1,int y1,int x2,int y2)
		{
			drawScaledSprite(numero, x1, y1, x2, y2);
			
		}
		
		/**
		 * Builds translate(x,y) · scale · camera rotation · translate(-pivot), so the sprite
		 * rotates and scales about a pivot given as fractions of its size and that pivot lands on
		 * (x, y). On a 100x50 bitmap, fractions 0.5 and 1 put the bottom center at (x, y).
		 */
		public void draw3DSpriteTr(int numero,int x,int y,float rotaX,float rotaY,float rotaZ,float sX,float sY,float desX,float desY)
		{
			int bitmapWidth=Sprites[numero].getWidth();
			int bitmapHeight=Sprites[numero].getHeight();
			int preCenterX=(int)(bitmapWidth*desX);
			int preCenterY=(int)(bitmapHeight*desY);
			
			
			
			// save and restore keep rotations from piling up across calls, since the camera is
			// shared.
			mCamera.save();
			mCamera.rotateX(rotaX);
			mCamera.rotateY(rotaY);
			mCamera.rotateZ(rotaZ);
			mCamera.getMatrix(mMatrix);
			mCamera.restore();
			
			// Translating by the negative pivot first makes the camera rotation turn around the
			// pivot instead of the bitmap's corner.
			mMatrix.preTranslate(-preCenterX, -preCenterY);
			mMatrix.postScale(sX,sY);
			mMatrix.postTranslate(x, y);
			engineCanvas.drawBitmap(Sprites[numero],mMatrix,FiltroSprite);
			
		}
		
		public void setColor(int alpha,int r,int g,int b)
		{
			MiColor.setARGB(alpha,r,g,b);
		}
		public void setColor(int argb)
		{
			// Unpacks 0xAARRGGBB into its four 0..255 channels for setARGB.
			int a=(argb>>24)&0xFF;
			int r=(argb>>16)&0xFF;
			int g=(argb>> 8)&0xFF;
			int b=(argb>> 0)&0xFF;
			MiColor.setARGB(a, r, g, b);
		}
		
		
		public  void setAntialias(boolean antialias)
		{
			MiColor.setAntiAlias(antialias);
		}
		
		
		//=============================================================================================================
	    // MUSICA
		public boolean loadMusic(int numeromusica,int recurso)
		{
			// Only stores the resource id; a player is created when the track is played.
			boolean cargado=false;
			try{
				Music[numeromusica]=recurso;
				cargado=true;
			}
			catch(Exception objException){}
			return cargado;
		}

		/**
		 * A new player is built for every play, so this only needs a filled slot in Music.
		 */
		public void playMusic(int numeromusica,boolean Loop,int volumen)
		{
			// Any playing track is stopped and released before a new player is created.
			stopMusic();
			mPlayer1 = MediaPlayer.create(getBaseContext(),Music[numeromusica]);
			mPlayer1.setVolume(volumen, volumen);
			mPlayer1.setLooping(Loop);
			mPlayer1.start();
			musicplaying=true;
		}
		public void stopMusic()
		{
			// Stop and release run only while flagged as playing, and clearing the flag keeps a
			// second call from touching a released player.
			if (musicplaying==true){mPlayer1.stop();mPlayer1.release();}
			musicplaying=false;
		}
		
}
}
