/*
 * Previews a shear of the shared image and either commits or discards it. Mode 0 slides columns
 * vertically, keys 1 and 7 setting one slope and 3 and 9 the opposite one; mode 1 slides rows
 * sideways, keys 1 and 3 for one slope and 7 and 9 for the other. Each key recomputes workImage
 * from settings.image through shearImage with the current offset, so shears never stack, and paint
 * shows workImage centered. Confirm copies workImage into settings.image; cancel returns to
 * settings without changing it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ShearCanvas extends Canvas 
{	
	    private ColorSettings settings = null;
	    private Display display = null;
	    private Image workImage = null;
	    /**
	     * Shear amounts in pixels, changed in steps of 5 and held at 0 when lowered; each equals
	     * the extra height or width the matching shear adds.
	     */
	    private int horizontalOffset = 0;
	    private int verticalOffset = 0;
	    private int leftShift = 0;
	    private int rightShift = 0;
	    private int mode;
	
		ShearCanvas(Mobil_Photoshop app, ColorSettings settings, Display d, int m)
		{			
			this.setFullScreenMode(true);
			this.settings = settings;
			// The preview starts as the current image itself, so confirming before any key leaves
			// the image as it was.
			this.workImage = settings.image;	  
		    this.display = d;
		    this.mode = m;		    
		}
		
		public final void show()
		{	 
			display.setCurrent(this);		
		}
		
		/**
		 * Returns a copy of imagePre grown by offset pixels along the sheared axis, or null for a
		 * shearMode outside 1 to 4. Modes 1 and 2 move each column down by offset*x/iw or
		 * offset*(iw-x)/iw, truncated; modes 3 and 4 move each row right by offset*y/il or
		 * offset*(il-y)/il. With iw=100 and offset=10 in mode 1, column 50 moves down 5 rows.
		 */
		private static Image shearImage(Image imagePre, int shearMode, int offset)
		{
			int iw = imagePre.getWidth();
			int il = imagePre.getHeight();
			int[] shearBuffer = new int[iw * il];
			imagePre.getRGB(shearBuffer, 0, iw, 0, 0, iw, il);
			double dVal = 0.0;
			if (shearMode == 1 || shearMode == 2)
				dVal = (double) offset / (double) iw;
			else if (shearMode == 3 || shearMode == 4)
				dVal = (double) offset / (double) il;
			else
				dVal = 0.0;		
			Image shearResult = null;		
			int[] rgbBufWork = null;		
			// Entries no pixel lands on stay 0, which createRGBImage with alpha processing turns
			// into fully transparent pixels around the slanted image.
			if (shearMode == 1 || shearMode == 2)
				rgbBufWork = new int[iw * (il + offset)];
			else if (shearMode == 3 || shearMode == 4)
				rgbBufWork = new int[il * (iw + offset)];
			if (shearMode == 1)
			{
				for (int x = 0; x < iw; x++)
				{
					for (int y = 0; y < il; y++)
					{
						rgbBufWork[(y + (int) (dVal * x)) * iw + x] = shearBuffer[y * iw + x];
					}
				}
			}
			else if (shearMode == 2)
			{
				for (int x = 0; x < iw; x++)
				{
					for (int y = 0; y < il; y++)
					{
						// At x=0 the shift is exactly offset, so the lowest source row lands on
						// row il-1+offset, the last row of the buffer.
						rgbBufWork[(y + (int) (dVal * (iw - x))) * iw + x] = shearBuffer[y * iw + x];
					}
				}
			}
			else if (shearMode == 3)
			{
				for (int x = 0; x < iw; x++)
				{
					for (int y = 0; y < il; y++)
					{
						// The row stride is iw+offset to match the wider result image.
						rgbBufWork[y * (iw + offset) + x + (int) (dVal * y)] = shearBuffer[y * iw + x];
					}
				}
			}
			else if (shearMode == 4)
			{
				for (int x = 0; x < iw; x++)
				{
					for (int y = 0; y < il; y++)
					{
						rgbBufWork[y * (offset + iw) + x + (int) (dVal * (il - y))] = shearBuffer[y * iw + x];
					}
				}
			}			
			// Dropping the source array lets it be collected before the result image is allocated.
			shearBuffer = null;		
			if (shearMode == 1 || shearMode == 2)
				shearResult = Image.createRGBImage(rgbBufWork,iw,il + offset,true);
			else if (shearMode == 3 || shearMode == 4)
				shearResult = Image.createRGBImage(rgbBufWork, iw + offset, il, true);		
			return shearResult;		
		}
		
		
		public final void paint(Graphics g)
		{
			g.setColor(settings.backgroundRed,settings.backgroundGreen,settings.backgroundBlue);
	    	g.fillRect(0,0,getWidth(),getHeight());    
	    	g.drawImage(this.workImage,getWidth()/2,this.getHeight()/2,Graphics.VCENTER | Graphics.HCENTER);
	    	if(settings.bottomBarImage != null){g.drawImage(settings.bottomBarImage,0,getHeight(),Graphics.BOTTOM|Graphics.LEFT);}
	    	g.drawImage(settings.leftSoftkeyImage,0,getHeight(),Graphics.BOTTOM|Graphics.LEFT);
	    	g.drawImage(settings.rightSoftkeyImage,getWidth(),getHeight(),Graphics.BOTTOM|Graphics.RIGHT);
	    	g.setColor(255,255,255);
	    	
	    	
	    	Font f = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
	    	g.setFont(f);
	    	// Measured so the second label can be centered: on a 240-pixel-wide screen with fw=60
	    	// it starts at x=90.
	    	int fw = f.stringWidth("Переделать");
	    	
	    	

	    	g.drawString("Нажм. кн. 1,3,7,9",settings.leftSoftkeyImage.getWidth()+2,this.getHeight(),Graphics.LEFT | Graphics.BOTTOM);
	    	g.drawString("Переделать",getWidth()/2 - fw/2,this.getHeight(),Graphics.LEFT | Graphics.BOTTOM);
	    	
		}
		
		public final void keyPressed(int keyCode)
		{
			if (this.mode == 0)
			{
				 switch (keyCode)
				 {
				     	//Отмена
	 			    case -7:
				    	this.workImage = null;
				    	display.setCurrent(settings);
				        break;
			      	    //Применить действие
					case -6:
						settings.image = this.workImage;
						this.workImage = null;		
						display.setCurrent(settings);
						settings.repaint();

	                    break;
	                    //Вернуть исходник
					case -5:
						// Restores the original image and clears all four offsets.
						this.workImage = settings.image;
	                    this.rightShift = 0;
	                    this.leftShift = 0;
	                    this.horizontalOffset = 0;
	                    this.verticalOffset = 0;
						break;
					// Zeroing the other offset means switching between keys 1/7 and 3/9 starts the
					// new slope from zero.
					case KEY_NUM1:
						this.horizontalOffset += 5;
						this.verticalOffset = 0;
						this.workImage = shearImage(settings.image,1, this.horizontalOffset);
						break;
					case KEY_NUM3:
						this.verticalOffset += 5;
						this.horizontalOffset = 0;
						this.workImage = shearImage(settings.image,2, this.verticalOffset);
						break;
					case KEY_NUM7:
						this.horizontalOffset -= 5;
						// Lowering below 0 vibrates for 200 ms and holds at 0, which yields an
						// unsheared copy.
						if(horizontalOffset < 0){display.vibrate(200);this.horizontalOffset = 0;}
						this.workImage = shearImage(settings.image,1, this.horizontalOffset);
						break;
					case KEY_NUM9:
						this.verticalOffset -= 5;
						if(this.verticalOffset < 0){display.vibrate(200);this.verticalOffset = 0;}
						this.workImage = shearImage(settings.image,2, this.verticalOffset);
						break;
				
	             }  
			this.repaint();          
	        }	  	
	
		    else if (this.mode == 1)
			{
					 switch (keyCode)
					 {
					    // With no break, confirm falls through into the cancel case, so after
					    // committing the image it also returns to settings.
					    case -6:
					    	settings.image = this.workImage;
					    	settings.repaint();
					 	//Отмена
		 			    case -7:
		 			    	display.setCurrent(settings);	
		 			    	break;
					    // Unlike mode 0, leftShift and rightShift do not reset each other, so
					    // returning to keys 1/3 after 7/9 resumes the earlier leftShift.
					    case KEY_NUM1:	
							this.leftShift += 5;
							this.workImage = shearImage(settings.image,3, this.leftShift);
							break;
						case KEY_NUM3:
							this.leftShift -= 5;
							if(leftShift < 0){display.vibrate(200);this.leftShift = 0;}
							this.workImage = shearImage(settings.image,3, this.leftShift);
							break;
						case KEY_NUM7:
							this.rightShift += 5;
							this.workImage = shearImage(settings.image,4, this.rightShift);
							break;
						case KEY_NUM9:
							this.rightShift -= 5;
							if(this.rightShift < 0){this.display.vibrate(200);this.rightShift = 0;}
							this.workImage = shearImage(settings.image,4, this.rightShift);
							break;					
					
		             }   
					this.repaint();
			}
		}
		
		public final void keyRepeated(int keyCode)
		{
			// Held keys repeat the press action, so the shear grows or shrinks another 5 pixels
			// per repeat.
			keyPressed(keyCode);
		}
}
