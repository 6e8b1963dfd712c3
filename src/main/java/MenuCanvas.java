/*
 * Shows a logo centred on a full-screen canvas as the start menu and passes key presses to the
 * midlet: the second soft key starts a game, the first soft key opens help, and the 0 key shows
 * the high scores. Any other key is ignored, so the menu stays until one of these three is
 * pressed.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends FullCanvas
{
	private Marbles midlet;
	Image buffer,logo;
	Graphics bufferGraphics;
	private int width = getWidth();
	private int height = getHeight();
	public MenuCanvas(Marbles midlet)
	{
		this.midlet = midlet;
	  	buffer = Image.createImage(width, height);
    	bufferGraphics = buffer.getGraphics();
    	bufferGraphics.setGrayScale(255);
    	bufferGraphics.fillRect(0, 0, width, height);
    	try
		{
    		logo = Image.createImage("/pics/tlogo2.png");
		}
		catch (java.io.IOException ioe){}
	}

	

	public void paint(Graphics g)
	{
     	g.drawImage(logo,(width/2),(height/2),Graphics.HCENTER | Graphics.VCENTER); 
	}
	public void keyPressed(int keyCode)
	{
		if (keyCode == FullCanvas.KEY_SOFTKEY2)
		{
			midlet.startGame();
		}
		else if (keyCode == FullCanvas.KEY_SOFTKEY1)
		{
			midlet.showHelp();
		}
		else if (keyCode == KEY_NUM0)
		{
			midlet.showHighScores();
		}
	}
}
