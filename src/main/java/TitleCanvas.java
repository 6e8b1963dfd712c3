/*
 * Shows the title logo centred on screen; the right soft key asks the midlet to start the game,
 * and the left soft key asks it to show help.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleCanvas extends FullCanvas  {
    
    private Marbles midlet;
    Image backBuffer;       
    Image titleLogo;
    Graphics bufferGraphics;
    private int width = getWidth();
    private int height = getHeight();
    

public TitleCanvas(Marbles midlet) {
    this.midlet = midlet;
    // The back buffer matches the canvas size and is filled with gray level 255, which is white.
    backBuffer = Image.createImage(width, height);
    bufferGraphics = backBuffer.getGraphics();
    bufferGraphics.setGrayScale(255);
    bufferGraphics.fillRect(0, 0, getWidth(), getHeight());

    try {
        // If the logo cannot be read, the exception is swallowed and titleLogo keeps its null
        // value.
        titleLogo = Image.createImage ("/pics/tlogo2.png");
    } catch (IOException ioe) {}
}

public void paint(Graphics g) {
    g.drawImage(titleLogo, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
}

public void keyPressed(int keyCode ) {
    // Only the two soft keys react; all other keys are ignored.
    if (keyCode == FullCanvas.KEY_SOFTKEY2)     midlet.startGame();     
    else if (keyCode == FullCanvas.KEY_SOFTKEY1) midlet.showHelp();
}    
    
}
