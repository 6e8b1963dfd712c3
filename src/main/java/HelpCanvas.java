/*
 * Shows a help picture on a full-screen canvas and waits for the second soft key, which asks the
 * midlet to start a new game.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpCanvas extends FullCanvas
{
	private Marbles midlet;
	private Image buffer,helpImage;
	private Graphics bufferGraphics;
	private int width = getWidth();
	private int height = getHeight();

	public HelpCanvas(Marbles midlet)
	{
		this.midlet = midlet;
		buffer = Image.createImage(width, height);
    	bufferGraphics = buffer.getGraphics();
    	bufferGraphics.setGrayScale(255);
    	bufferGraphics.fillRect(0, 0, width, height);
		try
		{
			helpImage = Image.createImage("/pics/help2.png");
		}
		catch (IOException ioe) {}

	}

	public void paint(Graphics g)
	{
		// Anchoring the picture's centre at the canvas midpoint centres it whatever its size, so
		// any help image fits the same code.
		g.drawImage(helpImage,(width/2),(height/2),Graphics.HCENTER | Graphics.VCENTER);
	}

	public void keyPressed(int keyCode)
	{
		if (keyCode == FullCanvas.KEY_SOFTKEY2)
		{
			midlet.startGame();
		}
	}
}
