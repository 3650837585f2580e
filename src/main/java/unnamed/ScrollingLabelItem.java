/*
 * Fixed-size form item that draws an optional image above one line of small text, and scrolls the
 * text back and forth while focused if it is wider than the item. On gaining focus, traverse
 * starts a thread running run(), which every 50 ms moves scrollOffset one pixel, reversing at 0
 * and at scrollRange, and repaints the text band. paint draws the text at that offset. Losing
 * focus ends the loop. A tap inside the item fires the default command on its listener, and digit,
 * star and pound keys open a PhoneNumberCanvas starting with that character.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemCommandListener;

public final class ScrollingLabelItem extends CustomItem implements Runnable
{
	/**
	 * Content size from the constructor; it is both the minimum and the preferred size.
	 */
	private int width;
	private int height;
	
	// 图片和文字
	private Image image;
	private String text;
	
	// 是否处于获得焦点状态
	private boolean focused;
	
	// 文字滚动信息
	private int scrollOffset;
	private Thread scrollThread;
	private int scrollRange;

	private int scrollDirection = 1;

	/**
	 * Copies of what the overridden setters received, so pointerPressed can fire the command
	 * itself.
	 */
	private Command defaultCommand;
	private ItemCommandListener commandListener;
	
	private static final Font font = Font.getFont(Font.getDefaultFont().getFace(), 
			Font.getDefaultFont().getStyle(), Font.SIZE_SMALL);	
	
	public ScrollingLabelItem(final Image image, final String text, final int width, final int height)
	{
		super(null);
		
		this.width = width;
		this.height = height;
		
		this.image = image;
		this.text = text;
	}
	
	protected final int getMinContentHeight()
	{
		return height;
	}
	
	protected final int getMinContentWidth()
	{
		return width;
	}
	
	protected final int getPrefContentHeight(int lockedWidth)
	{
		return height;
	}

	protected final int getPrefContentWidth(int lockedHeight)
	{
		return width;
	}
	
	public final void setImage(Image image)
	{
		this.image = image;
		repaint();
	}
	
	protected final void paint(final Graphics g, final int w, final int h)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		
		Font oldFont = g.getFont();
		int oldColor = g.getColor();

		// The clip, font and colour are restored at the end, so the caller's Graphics is left as
		// it was.
		g.setClip(0, 0, width, height);
		
		g.setFont(font);
		
		final int fontHeight = font.getHeight();
		
		// Top of the text band, one font line plus 2 px above the bottom; it is also the height an
		// oversized image is resampled to.
		final int textY = height - (2 + fontHeight);
		
		scrollRange = width - font.stringWidth(text);
		// 索爱手机在未获得焦点时单独设置背景和文字颜色
		boolean isSony = false;
		
		if(focused)
		{
			g.setColor(11393254);
			g.fillRoundRect( 0, 0, width, height, 0, 0 );
		}
		else
		{
			// On Sony Ericsson models the unfocused item gets a white fill, and blue (0xff) text
			// further down.
			String deviceInfo = Settings.getDeviceModel();
			String lowerInfo = deviceInfo.toLowerCase();
			int index = lowerInfo.indexOf("sonyericsson");		
			if(index != -1 )
			{
				isSony = true;			
				g.setColor(0xffffff);	
				g.fillRoundRect( 0, 0, width, height, 0, 0 );
			}
		}
		if (image != null)
		{
			int imageWidth = image.getWidth();
			// Images wider than width - 2 are resampled to width by textY so they fit above the
			// text; others are drawn 5 px from the top.
			if(width < imageWidth + 2)
			{
				g.drawImage(MessageData.resampleToGrid(image, width, textY, 0), 
						width / 2, 0, Graphics.HCENTER|Graphics.TOP);
			}
			else
				g.drawImage(image, width / 2, 5, Graphics.HCENTER | Graphics.TOP);
		}

		// The text is centred. When it is wider than the item, startX is negative, so a focused
		// item draws it at scrollOffset and an unfocused one draws it at the left edge with the
		// offset reset.
		int startX = width / 2 - font.stringWidth(text) / 2;
		if (startX < 0)
		{
			if (focused)
			{
				startX = scrollOffset;
			}
			else
			{
				startX = 0;
				scrollOffset = 0;
			}
		}
		
		// The text sits one pixel above the bottom; a very short item puts it at y 1 instead.
		int startY =  height - 1 - fontHeight;
		if(startY <= 0)
		{
			startY = 1;
		}
		g.setColor(Settings.textColor);
		if(isSony)
			g.setColor(0xff);
		if(focused)
			g.setColor(9699539);
		
		g.drawString( text, startX, startY , Graphics.TOP | Graphics.LEFT );

		g.setColor(oldColor);
		g.setFont(oldFont);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * 文字的滚动动作线程
	 */
	public final void run()
	{
		while (focused)
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();				
			}
			// Example: width 100 and text width 140 give scrollRange -40. The offset runs 0, -1,
			// ... -40 and then back up to 0, reversing at each end.
			int textY = height - 2 - font.getHeight();
			int textHeight = font.getHeight() + 2;
			
			// 到达两端时反转滚动方向
			if (scrollOffset == 0)
			{
				scrollDirection = -1;
			}
			else if (scrollOffset == scrollRange)
			{
				scrollDirection = 1;
			}
			
			scrollOffset += 1 * scrollDirection;
			repaint(0, textY, width, textHeight);
		}
	}
	
	
	/**
	 * 对触屏的鼠标单击情况进行处理
	 */
	public final void setItemCommandListener(ItemCommandListener commandListener)
	{
		super.setItemCommandListener(commandListener);
		this.commandListener = commandListener;
	}
	
	public final void setDefaultCommand(Command defaultCommand)
	{
		super.setDefaultCommand(defaultCommand);
		this.defaultCommand = defaultCommand;
		
	}
	
	protected final void pointerPressed(int x, int y)
	{
		// Does nothing until both a default command and a listener are set; taps outside 0..width
		// by 0..height are ignored.
		if(defaultCommand == null || commandListener == null)
			return;
		if (x < 0 || x > width || y < 0 || y > height)
			return;
		commandListener.commandAction(defaultCommand, this);
	}
		
	protected final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout)
	{
		focused = true;
		 
		String deviceInfo = Settings.getDeviceModel();
        String lowerInfo = deviceInfo.toLowerCase();
        
		if(font.stringWidth(text) > width && (lowerInfo.indexOf("sonyericsson") == -1 
				|| lowerInfo.indexOf("motorola") == -1))
		{
			// A finished thread is dropped so that a new focus can scroll again; while one is
			// alive, no second thread starts.
			if (scrollThread != null && !scrollThread.isAlive())
			{
				scrollThread = null;
			}
			if (scrollThread == null)
			{
				scrollThread = new Thread(this);
				scrollThread.start();
			}
		}
		else 
			repaint();
		// Returning false means the item has no internal traversal, so the form moves focus on
		// with the next key.
		return false;
	}
	
	protected final void traverseOut()
	{
		// With focused cleared, the loop in run() ends after its current sleep, and the repaint
		// draws the unfocused look.
		focused = false;
		repaint();
	}
	
	protected final void keyPressed(final int keyCode)
	{
		super.keyPressed(keyCode);
		SoundPlayer.requestStop();
		String num = "";
		if (keyCode == Canvas.KEY_NUM0)
		{
			num = "0";
		}
		else if (keyCode == Canvas.KEY_NUM1)
		{
			num = "1";
		}
		else if (keyCode == Canvas.KEY_NUM2)
		{
			num = "2";
		}
		else if (keyCode == Canvas.KEY_NUM3)
		{
			num = "3";
		}
		else if (keyCode == Canvas.KEY_NUM4)
		{
			num = "4";
		}
		else if (keyCode == Canvas.KEY_NUM5)
		{
			num = "5";
		}
		else if (keyCode == Canvas.KEY_NUM6)
		{
			num = "6";
		}
		else if (keyCode == Canvas.KEY_NUM7)
		{
			num = "7";
		}
		else if (keyCode == Canvas.KEY_NUM8)
		{
			num = "8";
		}
		else if (keyCode == Canvas.KEY_NUM9)
		{
			num = "9";
		}
		else if (keyCode == Canvas.KEY_POUND)
		{
			num = "#";
		}
		else if (keyCode == Canvas.KEY_STAR)
		{
			num = "*";
		}
		if (num != "")
		{
			// The pressed character starts a new PhoneNumberCanvas pushed onto the screen stack;
			// any other key only stops the sound.
			PhoneNumberCanvas pnc = new PhoneNumberCanvas(num);
			ScreenNavigator.pushScreen(pnc);
		}
	}
	
}
