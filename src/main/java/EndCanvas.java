/*
 * Shows the closing picture centred on a white-cleared back buffer's canvas and waits for the
 * right soft key, which asks the midlet to exit the game.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EndCanvas extends FullCanvas  {
    
    private Marbles midlet;
    private Image backBuffer;       
    private Image endImage;
    private Graphics bufferGraphics;
    private int width = getWidth();
    private int height = getHeight();
    private int finalScore;
    

public EndCanvas(Marbles midlet, int finalScore) {
    this.midlet = midlet;
    this.finalScore = finalScore;
    // The back buffer matches the canvas size and is filled with gray level 255, which is white.
    backBuffer = Image.createImage(width, height);
    bufferGraphics = backBuffer.getGraphics();
    bufferGraphics.setGrayScale(255);
    bufferGraphics.fillRect(0, 0, getWidth(), getHeight());

    try {
        // If the picture cannot be read, the exception is swallowed and endImage keeps its null
        // value.
        endImage = Image.createImage ("/pics/tend2.png");
    } catch (IOException ioe) {}
}

public void paint(Graphics g) {
    g.drawImage(endImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
}

public void keyPressed(int keyCode ) {
    // Only the right soft key reacts; every other key is ignored.
    if (keyCode == FullCanvas.KEY_SOFTKEY2)     midlet.exitGame();
  
}    
    
}
