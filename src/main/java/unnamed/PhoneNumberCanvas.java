/*
 * Dialer screen that edits a phone number and hands it to the platform to call. Keys append
 * digits, '#' or '*' up to 64 characters, and a long press of 0 turns the last character into '+'.
 * The clear key or the Delete command removes characters, and Delete and Call are present exactly
 * when the number is non-empty. paint draws a wrapped hint at the top and the number right-aligned
 * at the bottom.
 */
package unnamed;

import com.lanriza.IUUMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 拨号界面：输入电话号码并呼叫
 *
 */
public final class PhoneNumberCanvas extends Canvas implements CommandListener {
	/**
	 * 文字锚点：左上角
	 */
	private final static int ANCHOR = Graphics.TOP | Graphics.LEFT;

	/**
	 * 返回命令
	 */
	private final static Command cmdBack;
	
	/**
	 * 删除命令
	 */
	private final static Command cmdDelete;
	
	/**
	 * 呼叫命令
	 */
	private final static Command cmdCall;
	
	/**
	 * 字体
	 */
	static private Font font;

	@Override
	protected final void paint(final Graphics gc){
		int lineHeight = font.getHeight() + 2;
		int charWidth = font.charWidth('#');
		// Characters per number line, leaving one '#' width free on each side: a 240-pixel width
		// and 10-pixel characters give (240 - 20) / 10 = 22.
		final int lineWidth = (getWidth() - (charWidth << 1)) / charWidth;
		final int lineCount = this.number.length() / lineWidth + 1;
		
		gc.setColor(Settings.backgroundColor);
		gc.fillRect(0, 0, getWidth(), getHeight());
		
		gc.setColor(Settings.textColor);
		gc.setFont(font);
		
		{
			
			String txt = "提示:通过按挂机键可挂断电话";
			// The hint wraps by how many wide characters fit; at 240 pixels and 16 pixels per
			// character 15 fit, and the 14-character hint takes one line.
			int preLineCharCount = getWidth()/font.charWidth('您');
			int displayLines = 0; 
			if(txt.length() < preLineCharCount){
				displayLines = 1;
			}else{
				if((txt.length() % preLineCharCount) == 0){
					displayLines = (txt.length() / preLineCharCount);
				}else{
					displayLines = (txt.length() / preLineCharCount + 1);
				}
			}
			int offset = txt.length();
			for(int i =0;i<displayLines;i++){
				int currentLineCharCount = preLineCharCount;
				if (offset > preLineCharCount) {
					currentLineCharCount = preLineCharCount;
					gc.drawSubstring(txt, preLineCharCount*i,currentLineCharCount, 5,10+i*lineHeight,ANCHOR);
				}else{
					currentLineCharCount = offset;
					gc.drawSubstring(txt, preLineCharCount*i,currentLineCharCount, 5,10+i*lineHeight,ANCHOR);
				}
				offset -= preLineCharCount;
			}
		}
		
		// 号码靠右、从底部向上排列
		int y = (getHeight() - lineCount * lineHeight) + 1;
		String subjectLinePart = number;
        while (subjectLinePart.length() > 0) {
            String line;
            
            if (subjectLinePart.length() > lineWidth) {
                line = subjectLinePart.substring(0, lineWidth);
            } else {
                line = subjectLinePart;
            }
            
            // Right-aligns each line with one character of margin: 5 characters at width 240 and
            // character width 10 start at x = 180 and end at 230.
            int x = getWidth() - charWidth - charWidth * line.length();
            for(int i=0; i<line.length(); i++){
            	// Drawing one character at a time gives each the same width as '#', so the digits
            	// line up in columns.
            	gc.drawSubstring(line, i,1, x+i*charWidth, y, ANCHOR);
            }
            
            subjectLinePart = subjectLinePart.substring(line.length());
            y += lineHeight;
        }
	}
	
	@Override
	public final void commandAction(Command c, Displayable d) {
		if (c == cmdBack) {
			ScreenNavigator.goBack();
			
		} else if (c == cmdCall) {
			dial();
		
		} else if (c == cmdDelete) {
			// Delete is only on screen while the number is non-empty, so removing one character
			// here never goes below zero.
			this.number = this.number.substring(0, number.length() - 1);
			
			if (this.number.length() == 0) {
				removeCommand(cmdDelete);
				removeCommand(cmdCall);
			}
			
			repaint();
		}
	}
	
	/**
	 * 拨号电话号码
	 */
	private void dial(){
		try {
			repaint();
			// platformRequest opens the tel: URL; when the device cannot handle it,
			// ConnectionNotFoundException is thrown and only printed.
			IUUMidlet.getInstance().platformRequest("tel:" + number);
		} catch (ConnectionNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	@Override
	protected final void keyRepeated(int keyCode) {
		// 长按0键输入“+”
		if (keyCode == Canvas.KEY_NUM0) {
			if (number.length() == 64) {
				return;
			}
			
			if (this.number.length() > 0) {
				// Drops the last character, normally the '0' the initial press of this key
				// appended, before adding '+'.
				this.number = this.number.substring(0, number.length() - 1);
			}
			
			this.number += '+';
			
			// Adding a command the canvas already has does nothing in MIDP, so repeating these
			// calls leaves one of each.
			addCommand(cmdDelete);
			addCommand(cmdCall);
			
			repaint();
		
		// 长按清除键清空号码
		} else if (keyCode == -8) {
			if (this.number.length() > 0) {
				this.number = "";
				
				removeCommand(cmdDelete);
				removeCommand(cmdCall);
				
				repaint();
			}
		}
	}
	
	/**
	 * 号码
	 */
	private String number;

	/**
	 * 构造函数
	 * 
	 * @param phoneNumber 电话号码
	 */
	public PhoneNumberCanvas(final String phoneNumber) {
		this.number = phoneNumber;
		
		this.addCommand(cmdBack);
		
		if (this.number.length() > 0) {
			this.addCommand(cmdDelete);
			this.addCommand(cmdCall);
		}
		
		this.setCommandListener(this);
	}

	/**
	 * 键按下
	 */
	protected final void keyPressed(int key) {
		switch (key) {
		case Canvas.KEY_NUM0:
			{
				key = '0';
			}
			break;
			
		case Canvas.KEY_NUM1:
			{
				key = '1';
			}
			break;
			
		case Canvas.KEY_NUM2:
			{
				key = '2';
			}
			break;
			
		case Canvas.KEY_NUM3:
			{
				key = '3';
			}
			break;
			
		case Canvas.KEY_NUM4:
			{
				key = '4';
			}
			break;
			
		case Canvas.KEY_NUM5:
			{
				key = '5';
			}
			break;
			
		case Canvas.KEY_NUM6:
			{
				key = '6';
			}
			break;
			
		case Canvas.KEY_NUM7:
			{
				key = '7';
			}
			break;
			
		case Canvas.KEY_NUM8:
			{
				key = '8';
			}
			break;
			
		case Canvas.KEY_NUM9:
			{
				key = '9';
			}
			break;
			
		case Canvas.KEY_POUND:
			{
				key = '#';
			}
			break;
			
		case Canvas.KEY_STAR:
			{
				key = '*';
			}
			break;
			
		case -8:
			{
				// 清除键删除最后一个字符
				if (this.number.length() > 0) {
					this.number = number.substring(0, number.length() - 1);
					
					if (this.number.length() == 0) {
						removeCommand(cmdDelete);
						removeCommand(cmdCall);
					}
					
					repaint();
				}
				
				return;
			}
		
		default:	
			// Other keys go through game actions: FIRE dials and the rest go to Canvas.
			int gameAction = getGameAction(key);
			if (gameAction == Canvas.FIRE) {
			    dial();
			} else {
			    super.keyPressed(key);
			}
			return;
		}
		
		// 号码最长64个字符
		if (number.length() == 64) {
			return;
		}
		
		// key now holds the character chosen above, so the cast appends that character.
		this.number += (char)key;
		
		addCommand(cmdDelete);
		addCommand(cmdCall);
		
		repaint();
	}

	
	
	static {
		cmdBack = new Command("返回", Command.BACK, 3);
		cmdDelete = new Command("删除", Command.BACK, 2);
		cmdCall = new Command("呼叫", Command.SCREEN, 1);
		// Size 16 is Font.SIZE_LARGE; face and style follow the default font.
		font = Font.getFont(Font.getDefaultFont().getFace(), Font.getDefaultFont().getStyle(), 16);
	}

}
