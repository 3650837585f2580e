package unnamed;

import com.lanriza.IUUMidlet;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ScreenNavigator {
	/**
	 * 显示对象
	 */
	private static Display display;
	
	/**
	 * 屏幕堆栈
	 */
	private static Stack screenStack;
	
	/**
	 * 返回前一个界面
	 */
	public static void goBack() {
		// Pops the current screen and shows the one below it; when the stack empties it falls back
		// to the main menu.
		Displayable to = null;
		
		try {
			screenStack.pop();
			
			to = (Displayable)screenStack.peek();
			
		} catch (Exception ex) {
			to = IUUMidlet.getMainMenu();
		}
		
		// 需要时刷新目标屏幕
		if (to instanceof ContactListScreen2 && ContactListScreen2.reloadPending) {
			((ContactListScreen2)to).reload();
			
		} else if (to instanceof FolderListScreen && FolderListScreen.reloadPending) {
			((FolderListScreen)to).loadFolders();
			
		} else if (to instanceof MessageListForm && MessageListForm.pendingRefresh) {
			((MessageListForm)to).reload();
			
		} else if (to instanceof CardForm && CardForm.reloadNeeded) {
			((CardForm)to).loadFields();
			
		} else if (to instanceof ContactListForm && ContactListForm.refreshNeeded) {
			((ContactListForm)to).rebuildItems();
			
		} else if (to instanceof MainMenuScreen) {
			((MainMenuScreen)to).refreshItems();
		}
			
		display.setCurrent(to);
	}
	
	/**
	 * 切换至指定的屏幕
	 * 
	 * @param screen 目标屏幕对象
	 */
	public static void pushScreen(Displayable screen) {
		screenStack.push(screen);
		
		display.setCurrent(screen);
	}
	 
	/**
	 * 显示指定的对象，不过以前的屏幕会从屏幕堆栈中移除
	 * 
	 * @param screen 目标屏幕对象
	 */
	public static void replaceTop(Displayable screen) {
		// When the stack is already empty nothing is pushed and the main menu is shown instead.
		try {
			screenStack.pop();
			
		} catch (Exception ex) {
			display.setCurrent(IUUMidlet.getMainMenu());
			
			return;
		}
		
		screenStack.push(screen);
		
		display.setCurrent(screen);
	}
	
	/**
	 * 返回前一个屏幕
	 * 
	 * @return 屏幕对象实例
	 */
	public static Displayable previousScreen() {
		Object current = null;
		try {
			// Peeks one below the top by popping and pushing back; on an empty or one-deep stack
			// the catch puts back what was popped and returns the main menu.
			current = screenStack.pop();
			
			Object previous = screenStack.peek();
			
			screenStack.push(current);
			
			return (Displayable)previous;
			
		} catch (Exception ex) {
			if (current != null)
				screenStack.push(current);
		}
		
		return IUUMidlet.getMainMenu();
	}
	
	/**
	 * 返回当前屏幕
	 * 
	 * @return 当前屏幕对象
	 */
	public static Displayable currentScreen() {
		try {
			// 当前的屏幕
			return (Displayable)screenStack.peek();
			
		} catch (Exception ex) {
			return IUUMidlet.getMainMenu();
		}
	}
	
	/**
	 * 显示确认对话框
	 * 
	 * @param title 标题
	 * @param message 消息
	 * @param messageType 消息类型
	 * @param style 确认框样式
	 * @return 是否确认, true标识确认,否则false
	 */
	public static boolean showConfirm(String title, String message, AlertType messageType, byte style) {
		// Blocks the calling thread until the user answers, so it must not be called from the UI
		// event thread.
		final ConfirmAlert alert = new ConfirmAlert(title, message, null, messageType, Alert.FOREVER, style);
		
		final Displayable currentScreen;
		if (!screenStack.isEmpty()) {
			currentScreen = (Displayable)screenStack.peek();
		} else {
			currentScreen = IUUMidlet.getMainMenu();
		}
		
        showLater(alert, currentScreen);
        
        // 等待切换回来
        alert.waitForResult();
        
        // 回到以前的屏幕
        display.setCurrent(currentScreen);
        
        int result = alert.getResult();
        
        // Results 0 and 2 count as confirmation.
        return result == 0 || result == 2;
	}
	
	/**
	 * 显示通知对话框
	 * 
	 * @param title 标题
	 * @param message 消息
	 * @param messageType 消息类型
	 * @param timeout 超时时间
	 */
	public static void showAlert(String title, String message, AlertType messageType, int timeout) {
		// 屏幕对话框
		final Alert alert = new Alert(title, message, null, messageType);
		
		// 设置超时时间
		alert.setTimeout(timeout);
		
		// 等待有屏幕入栈
		while (screenStack.isEmpty()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		
		// 当前的屏幕, when the alert shows
		showLater(alert, null);
	}
	
	/**
	 * 显示对话框: queued behind the screen changes already asked for (a menu closing, a go-back), which the
	 * display makes later, so that none of them covers the alert; then next shows, or with none the screen
	 * on top by then
	 */
	static void showLater(final Alert alert, final Displayable next) {
		display.callSerially(new Runnable() {
			public void run() {
				display.setCurrent(alert, next != null ? next : currentScreen());
			}
		});
	}
	
	/**
	 * 选择一些联系人
	 * 
	 * @return 选择了一些联系人，返回数组，否则返回空数组
	 */
	public static ContactEntry[] selectContacts() {
		// The same push, wait and goBack pattern blocks the caller until the picker is done; a
		// result other than 0 counts as cancelled.
		ContactListScreen2 picker = new ContactListScreen2(2);
		
		pushScreen(picker);
		
		picker.waitForResult();
		
		ContactEntry[] contacts;
		if (picker.getResult() == 0) {
			contacts = picker.getSelectedContacts();
		} else {
			contacts = new ContactEntry[0];
		}
		
		goBack();
		
		return contacts;
	}
	
	/**
	 * 显示文本框文本输入对话框
	 * 
	 * @param title 标题
	 * @param initialContent 内容
	 * @param maxSize 未使用
	 * @return 输入的内容
	 */
	public static String showTextInput(String title, String initialContent, int maxSize) {
		// maxSize is ignored; 0 is passed on.
		InputTextBox screen = new InputTextBox(title, initialContent, 0);
		
		pushScreen(screen);
		
		screen.waitForInput();
		
		goBack();
		
		return screen.getResult(); 
	}
	
	/**
	 * 选择文件
	 * 
	 * @param initialUrl 初始的URL地址
	 * @return 所选择的文件的地址
	 */
	public static String chooseFile(String initialUrl) {
		return openFileDialog(initialUrl, null, true);
	}
	
	/**
	 * 选择文件
	 * 
	 * @param initialUrl 初始的URL地址
	 * @param extensions 文件扩展名列表
	 * @return 所选择的文件的地址
	 */
	public static String chooseFile(String initialUrl, String[] extensions) {
		return openFileDialog(initialUrl, extensions, false);
	}
	
	/**
	 * 打开一个文件选择对话框
	 * 
	 * @param initialUrl 已经选择的文件或目录
	 * @param extensions 文件扩展名的列表
	 * @param showCurrent 允许选择当前目录
	 * @return 所选择的文件或目录的URL
	 */
	private static String openFileDialog(String initialUrl, String[] extensions, boolean showCurrent) {
		if (initialUrl.startsWith("file://")) {
			initialUrl = initialUrl.substring(7);
		}
		
		// 拆分目录和文件名
		int pos = initialUrl.lastIndexOf('/');
		
		String dir = initialUrl.substring(0, pos + 1);
		
		String filename = "";
		
		// A path ending in '/' names a directory, so the file name stays empty.
		if ((pos + 1) != initialUrl.length()) {
			filename = initialUrl.substring(pos + 1);
		}

		FileBrowser screen = new FileBrowser(dir, filename, extensions);
		
		// 允许选择当前目录
		if (showCurrent) {
			screen.setShowCurrent(showCurrent);
		}
		
		pushScreen(screen);
		
		screen.waitForSelection();
		
		String url = screen.getSelectedUrl();
		
		goBack();
		
		return url;
	}
	
	static {
		display = IUUMidlet.display;
		screenStack = new Stack();
	}

	
}
