/*
 * Full-screen audio player view that draws a title, logo, total time, elapsed time and two status
 * lines over a black background. The constructor wraps the bytes in an AudioPlayer, prepares it
 * and starts a repaint thread. Every 100 ms that thread redraws the time and status bands and then
 * either reads the elapsed time or marks playback as stopped. Back, Play and Stop commands drive
 * the player, and Play hands its work to a PlayerThread. Static accessors let other classes in the
 * package reach the player, the commands, the status text and the message.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class PlayerCanvas extends Canvas implements Runnable, CommandListener
{
    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private final Command cmdBack = new Command("返回", Command.BACK, 1);
    private final Command cmdPlay = new Command("播放", Command.ITEM, 1);
    private final Command cmdStop = new Command("停止", Command.ITEM, 1);
    private Image logo;
    /**
     * Tops of the elapsed-time band and the status band. paint sets them and run uses them for
     * partial repaints; both stay 0 until the first paint.
     */
    private int progressY;
    private int statusY;
    private String title;
    private String totalTime;
    private String currentTime;
    private String statusText;
    private String message;
    private int canvasWidth;
    private int canvasHeight;
    private boolean stopped;
    private AudioPlayer player;
    private InputStream stream;

    public PlayerCanvas(byte[] data, byte codec)
    {
        stopped = false;
        title = "媒体播放器";
        stream = new ByteArrayInputStream(data);
        player = new AudioPlayer(stream, codec);
        player.prepare();
        canvasHeight = getHeight();
        canvasWidth = getWidth();
        logo = IconImages.logoIcon;
        int duration = player.getDurationSeconds();
        totalTime = formatTime(duration);
        currentTime = "00:00:00:0";
        statusText = "";
        addCommand(cmdBack);
        addCommand(cmdPlay);
        setCommandListener(this);
        Thread thread = new Thread(this);
        // Priority 4 is one below Thread.NORM_PRIORITY.
        thread.setPriority(4);
        thread.start();
    }

    protected final void paint(Graphics graphics)
    {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int originalColor = graphics.getColor();
        Font originalFont = graphics.getFont();
        graphics.setColor(0);
        graphics.setFont(font);
        // Clears only the clip rectangle to black; anything drawn outside it is clipped away.
        graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
        int fontHeight = font.getHeight();
        int titleWidth = font.stringWidth(title);
        int centeredX = (canvasWidth - titleWidth) / 2;
        graphics.setColor(0xff8000);
        graphics.drawString(title, centeredX, 2, Graphics.TOP | Graphics.LEFT);
        int y = fontHeight + 2 + 2;
        int logoX = (canvasWidth - logo.getWidth()) / 2;
        graphics.drawImage(logo, logoX, y, Graphics.TOP | Graphics.LEFT);
        y += logo.getHeight() + 1;
        int durationX = (canvasWidth - font.stringWidth(totalTime)) / 2;
        String platform = Settings.getDeviceModel();
        String platformLower = platform.toLowerCase();
        // The total time is not drawn when the lowercased device model string contains that vendor
        // name.
        if (platformLower.indexOf("sonyericsson") == -1)
        {
            graphics.drawString(totalTime, durationX, y, Graphics.TOP | Graphics.LEFT);
        }
        y += font.getHeight() + 4;
        // progressY and statusY sit 2 pixels above their text, so the bands that run repaints
        // cover the text fully.
        progressY = y - 2;
        graphics.setColor(0xf0f0f0);
        graphics.drawString(currentTime, 2, y, Graphics.TOP | Graphics.LEFT);
        // The two status lines are anchored to the bottom of the canvas, with the message above
        // and the status text on the last line.
        y = canvasHeight - 2 * font.getHeight() - 4;
        statusY = y - 2;
        if (message != null && message.length() != 0)
        {
            graphics.drawString(message, 2, y, Graphics.TOP | Graphics.LEFT);
        }
        y += font.getHeight() + 2;
        graphics.drawString(statusText, 2, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(originalColor);
        graphics.setFont(originalFont);
        // Restores the color, font and clip so that later drawing on this Graphics is unaffected.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void run()
    {
        while (!stopped)
        {
            repaint(0, progressY, canvasWidth, font.getHeight() + 4);
            repaint(0, statusY, canvasWidth, 2 * font.getHeight() + 4);
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // While the player is started the elapsed time is read; in any other state the canvas
            // shows the stopped status and swaps Stop back to Play on every tick.
            if (player.getState() == Player.STARTED)
            {
                int elapsed = player.getElapsedTime();
                currentTime = formatTime(elapsed);
            }
            else
            {
                statusText = "播放停止";
                removeCommand(cmdStop);
                addCommand(cmdPlay);
            }
        }
    }

    // Formats milliseconds as 00:mm:ss: followed by the tenths of a second.
    private static String formatTime(int milliseconds)
    {
        // Example: 75300 gives ms 300 and 75 seconds, which is 1 minute 15 seconds, so the result
        // is 00:01:15:3. The leading 00: is fixed, so minutes are never carried into hours.
        int ms = milliseconds % 1000;
        int totalSeconds = milliseconds / 1000;
        int minutes = 0;
        int seconds = totalSeconds;
        if (seconds > 59)
        {
            minutes = seconds / 60;
            seconds %= 60;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("00:");
        if (minutes < 10)
        {
            buffer.append("0" + minutes + ":");
        }
        else
        {
            buffer.append(minutes + ":");
        }
        if (seconds < 10)
        {
            buffer.append("0" + seconds + ":");
        }
        else
        {
            buffer.append(seconds + ":");
        }
        String msStr = Integer.toString(ms / 100);
        buffer.append(msStr.substring(0, 1));
        return buffer.toString();
    }

    /**
     * Back ends the repaint loop, stops and closes the player and leaves the screen. Stop only
     * stops the player, so Play can start it again.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == cmdBack)
        {
            stopped = true;
            statusText = "播放停止";
            removeCommand(cmdStop);
            addCommand(cmdPlay);
            player.stop();
            player.close();
            ScreenNavigator.goBack();
        }
        else if (command == cmdPlay)
        {
            // Playback is started on a separate PlayerThread, so this callback returns at once.
            new PlayerThread(this).start();
        }
        else if (command == cmdStop)
        {
            statusText = "播放停止";
            removeCommand(cmdStop);
            addCommand(cmdPlay);
            player.stop();
        }
    }

    /**
     * Static accessors take the canvas as an argument and reach its private fields; the setters
     * return the value they stored.
     */
    static AudioPlayer getPlayer(PlayerCanvas canvas)
    {
        return canvas.player;
    }

    static String setStatus(PlayerCanvas canvas, String value)
    {
        canvas.statusText = value;
        return value;
    }

    static Command getPlayCommand(PlayerCanvas canvas)
    {
        return canvas.cmdPlay;
    }

    static Command getStopCommand(PlayerCanvas canvas)
    {
        return canvas.cmdStop;
    }

    static String setMessage(PlayerCanvas canvas, String value)
    {
        canvas.message = value;
        return value;
    }
}
