/*
 * Lets the user pick red, green, blue and alpha values on four vertical 256-pixel bars and writes
 * the result into a shared ColorSettings screen. The constructor copies the starting color into
 * the working fields, show makes the canvas current, paint redraws bars, marker, swatch and
 * readouts from those fields, and the key handlers change the selected channel or its value and
 * request a repaint. On confirm the color goes to the background, brush or menu fields chosen by
 * target, and the menu color is also saved to a record store. Confirm and cancel both hand the
 * display back to settings.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class ColorPickerCanvas extends Canvas 
{	    
	    private int initialRed, initialGreen, initialBlue, initialAlpha;
		/**
		 * Working channel values, kept in 0..255 by the key handlers; paint uses each one both as
		 * a color and as a pixel offset down its bar.
		 */
		private int red, green, blue, alpha;
		private ColorSettings settings;
		private Display display;
		/**
		 * Chooses which settings fields confirm writes: 1 background, 2 brush, 3 menu with alpha
		 * plus saving; any other value writes nothing and just returns to settings.
		 */
		private int target;
		/**
		 * Channel under edit: 1 red, 2 green, 3 blue, 4 alpha.
		 */
		private int selected = 1;
		private Image swatch = null;
		private Image preview = null;
		private final Mobil_Photoshop app;
	
		ColorPickerCanvas(Mobil_Photoshop app, ColorSettings settings, int r, int g, int b, int a, Display d, int target)
		{			
			this.app = app;
			this.setFullScreenMode(true);
		    this.settings = settings;
		    this.initialRed = r;
		    this.initialGreen = g;
		    this.initialBlue = b;
		    this.initialAlpha = a;
		    this.red = this.initialRed;
		    this.green = this.initialGreen;
		    this.blue = this.initialBlue;
		    this.alpha = this.initialAlpha;
		    this.display = d;
		    this.target = target;
            // Uses the same argument order as the swatch call in paint, so this passes 120 in the
            // alpha slot and black as the color; paint draws it at (152,110), behind the value
            // readouts.
            this.preview = ColorSettings.createColorImage(80, 150, 120, 0, 0, 0); 
		}
		
		public final void show()
		{
			display.setCurrent(this);
		}
		
		public final void paint(Graphics g)
		{
			g.setColor(settings.backgroundRed,settings.backgroundGreen,settings.backgroundBlue);
	    	g.fillRect(0,0,getWidth(),getHeight());    
	    	g.drawImage(settings.image,getWidth()/2,getHeight()/2,Graphics.VCENTER | Graphics.HCENTER);
	    	// Rebuilt on every paint so the 50x50 swatch always matches the current channel
	    	// values.
	    	this.swatch = ColorSettings.createColorImage(50, 50, this.alpha, this.red, this.green, this.blue);
            g.drawImage(this.swatch, 160, 50 , Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.preview, 152, 110 , Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 255);
            g.drawString("Красный:" + this.red,154,120,Graphics.TOP | Graphics.LEFT);
            g.drawString("Зеленый:" + this.green,154,145,Graphics.TOP | Graphics.LEFT);
            g.drawString("Синий:" + this.blue,154,170,Graphics.TOP | Graphics.LEFT);
            g.drawString("Прозрачность:",154,195,Graphics.TOP | Graphics.LEFT);
            g.drawString(Integer.toString(this.alpha),156,220,Graphics.TOP | Graphics.LEFT);
            g.setColor(200, 200, 200);
            g.drawRect(160, 50 , 50, 50);
            g.setColor(255, 0, 0);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // Each bar is 256 pixels tall starting at y=25, so a channel value v maps to y=25+v.
            g.fillRect(3,25,20,256);
            g.drawString("Красный",5,10,Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 255, 0);
            g.fillRect(42,25,20,256);
            g.drawString("Зеленый",42,10,Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 255);
            g.fillRect(82,25,20,256);
            g.drawString("Синий",84,10,Graphics.TOP | Graphics.LEFT);
            g.setColor(0);
            // The marker points left at the selected bar from its right edge, a black triangle
            // with a white inset; for red=100 the tip sits at (23,125).
            if(this.selected == 1)
            {
            	g.fillTriangle(23,25 + this.red,33,15 + this.red,33,35 + this.red);
                g.setColor(255,255,255);
            	g.fillTriangle(25,25 + this.red,30,20 + this.red,30,30 + this.red);            	
            }
            else if(this.selected == 2)
            {
                g.fillTriangle(62,25 + this.green,72,15 + this.green,72,35 + this.green);
            	g.setColor(255,255,255);
            	g.fillTriangle(64,25 + this.green,69,20 + this.green,69,30 + this.green);
            }
            else if(this.selected == 3)
            {
                g.fillTriangle(102,25 + this.blue,112,15 + this.blue,112,35 + this.blue);
            	g.setColor(255,255,255);
            	g.fillTriangle(104,25 + this.blue,109,20 + this.blue,109,30 + this.blue);
            }
            else if(this.selected == 4)
            {
                g.fillTriangle(142,25 + this.alpha,152,15 + this.alpha,152,35 + this.alpha);
            	g.setColor(255,255,255);
            	g.fillTriangle(144,25 + this.alpha,149,20 + this.alpha,149,30 + this.alpha);            	
            }
            g.setColor(210,210,210);          //Размечаем поле для регулировки прозрачности
            g.drawString("Прозрачность",124,10,Graphics.TOP | Graphics.LEFT);
            // The alpha bar spans x=122..142 and its marker is drawn at x=142..152, just right of
            // the bar, so painting the bar after the markers does not cover it.
            g.fillRect(122,25,20,256);
            g.setColor(255,255,255);
	    	g.drawImage(settings.leftSoftkeyImage,0,getHeight(),Graphics.BOTTOM|Graphics.LEFT);
	    	g.drawImage(settings.rightSoftkeyImage,getWidth(),getHeight(),Graphics.BOTTOM|Graphics.RIGHT);
		}
		
		/**
		 * While key -1 or -2 is held, each repeat moves the selected channel by 1+2+3+4=10 and
		 * clamps at 0 or 255 instead of wrapping as keyPressed does; red=5 lowered gives -5, then
		 * 0. The repaint calls only request a redraw, so the screen shows the clamped value.
		 */
		public final void keyRepeated(int keyCode)
		{
		     	
			if(keyCode == -1)
			{
				switch(this.selected)
				{
					case 1:					
						for(int i = 1;i<5;i++){this.red-=i;this.repaint();}
						if(this.red<0){this.red=0;}
						break;
					case 2:
						for(int i = 1;i<5;i++){this.green-=i;this.repaint();}
						if(this.green<0){this.green=0;}
						break;
					case 3:
						for(int i = 1;i<5;i++){this.blue-=i;this.repaint();}
						if(this.blue<0){this.blue=0;}
						break;
					case 4:
						for(int i = 1;i<5;i++){this.alpha-=i;this.repaint();}
						if(this.alpha<0){this.alpha=0;}
						break;

				}
			}
			else if(keyCode == -2)
			{
				switch(this.selected)
				{
					case 1:
						for(int i = 1;i<5;i++){this.red+=i;this.repaint();}
						if(this.red>255){this.red=255;}
						break;
					case 2:
					    for(int i = 1;i<5;i++){this.green+=i;this.repaint();}
						if(this.green>255){this.green=255;}
						break;
					case 3:
						for(int i = 1;i<5;i++){this.blue+=i;this.repaint();}
						if(this.blue>255){this.blue=255;}
						break;
					case 4:
						for(int i = 1;i<5;i++){this.alpha+=i;this.repaint();}
						if(this.alpha>255){this.alpha=255;}
						break;
				}
			}
		}
		
		/**
		 * -6 confirms, -7 cancels, -3 and -4 cycle the selected channel, and -1 and -2 step its
		 * value by one.
		 */
		public final void keyPressed(int keyCode){
			if(keyCode == -6)
			{
				if(this.target == 1)
				{
				   settings.backgroundRed = red;
				   settings.backgroundGreen = green;
				   settings.backgroundBlue = blue;
				   
				}
				else if (this.target == 2)
				{
					settings.brushRed = red;
					settings.brushGreen = green;
					settings.brushBlue = blue;
					
				}
				else if(this.target == 3)
				{
				   settings.menuRed = red;
				   settings.menuGreen = green;
				   settings.menuBlue = blue;
				   settings.menuAlpha = alpha;	
				   
				   try 
				   {
					// The store holds four records: red, green, blue and alpha as decimal strings.
					// A new store gets them through addRecord, which in a fresh store assigns ids
					// 1 to 4 in that order; an existing store is overwritten with setRecord using
					// those same ids.
					if (! app.existRecordStore("MenuColor"))
					{
					RecordStore recordStore = RecordStore.openRecordStore("MenuColor", true);
					byte[] buf = null;
					buf = Integer.toString(red).getBytes();
					byte[] buf2 = null;
					buf2 = Integer.toString(green).getBytes();
					byte[] buf3 = null;
					buf3 = Integer.toString(blue).getBytes();
					byte[] buf4 = null;
					buf4 = Integer.toString(alpha).getBytes();
					recordStore.addRecord(buf, 0, buf.length);
					recordStore.addRecord(buf2, 0, buf2.length);
					recordStore.addRecord(buf3, 0, buf3.length);
					recordStore.addRecord(buf4, 0, buf4.length);
					recordStore.closeRecordStore();
					}
				else {
				    RecordStore recordStore = RecordStore.openRecordStore("MenuColor", true);
				    byte[] buf = null;
					buf = Integer.toString(red).getBytes();
					byte[] buf2 = null;
					buf2 = Integer.toString(green).getBytes();
					byte[] buf3 = null;
					buf3 = Integer.toString(blue).getBytes();
					byte[] buf4 = null;
					buf4 = Integer.toString(alpha).getBytes();
					recordStore.setRecord(1, buf, 0, buf.length);
					recordStore.setRecord(2, buf2, 0, buf2.length);
					recordStore.setRecord(3, buf3, 0, buf3.length);
					recordStore.setRecord(4, buf4, 0, buf4.length);
					recordStore.closeRecordStore();				
				}
				
				}
				catch (Exception e) 
			    {
			    	
					// Any failure while opening or writing the store shows this alert until
					// dismissed and then settings; the return skips the setCurrent below. The menu
					// fields in settings were already updated before saving was tried.
					Alert f = new Alert("Совет!","Настройки не могут быть сохранены! Интерфейс будет возвращен!",null,AlertType.ERROR); 
			        f.setTimeout(Alert.FOREVER);
				    display.setCurrent(f,settings);
				    return;
				}
				
				   
				   
				}
				// Runs for every target after a successful save; a failed one leaves the alert showing.
				display.setCurrent(settings);
			}
			else if(keyCode == -7)
			{
				// Cancel leaves settings untouched, because the working values are only copied
				// back on confirm.
				display.setCurrent(settings);
			}
			else if(keyCode == -4)
			{
				// Cycles 1, 2, 3, 4 and back to 1; key -3 below runs the other way, with 1 going
				// to 4.
				this.selected++;
				if(this.selected>4){this.selected = 1;}
				this.repaint();
			}
			else if(keyCode == -3)
			{
				this.selected--;
				if(this.selected<=0){this.selected = 4;}
				this.repaint();
			}
			else if(keyCode == -1)
			{
				switch(this.selected)
				{
					case 1:
						this.red--;
						// Single steps wrap around: 0 lowered becomes 255, and in the branch below
						// 255 raised becomes 0.
						if(this.red<0){this.red=255;}
						break;
					case 2:
					    this.green--;
						if(this.green<0){this.green=255;}
						break;
					case 3:
						this.blue--;
						if(this.blue<0){this.blue=255;}
						break;
					case 4:
						this.alpha--;
						if(this.alpha<0){this.alpha=255;}
						break;
				}
				this.repaint();
			}
			else if(keyCode == -2)
			{
				switch(this.selected)
				{
					case 1:
						this.red++;
						if(this.red>255){this.red=0;}
						break;
					case 2:
					    this.green++;
						if(this.green>255){this.green=0;}
						break;
					case 3:
						this.blue++;
						if(this.blue>255){this.blue=0;}
						break;
					case 4:
						this.alpha++;
						if(this.alpha>255){this.alpha=0;}
						break;
				}
			   this.repaint();
			}
		}
}
