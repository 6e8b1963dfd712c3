/*
 * Reads the five stored scores from the "scores" record store once, at construction, and paints
 * them as a numbered list with GO and EXIT labels. On first use the store is created and seeded
 * with five "0" records, the same layout ScoreRecorder writes, so the list can be shown before any
 * game has been played. The second soft key starts a game through the midlet and the first one
 * quits.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class HighScoresCanvas extends FullCanvas
{
	private Marbles midlet;
	private Graphics graphics;
	Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private int width = getWidth();
	private int height = getHeight();

		private RecordStore store = null;

		/**
		 * Index 0 holds record 1, the highest score; entries not yet read when an exception stops
		 * loading stay 0.
		 */
		private int scores[] = new int[5];

	public HighScoresCanvas(Marbles midlet)
	{
		this.midlet = midlet;
		String uninitialized = "0";
		String s = null;
		byte[] storeData = null;
    	try 
    	{
      		store = RecordStore.openRecordStore("scores", true);
      		if (store.getNumRecords() == 0) 
		{
        		for(int i=0; i<5; i++) 
				{ 
          			store.addRecord(uninitialized.getBytes(), 0, uninitialized.length());
        		}
      		}
   	   
     		store.enumerateRecords(null, null, false);
			// Record IDs are taken as 1 to 5, matching the five records added in creation order.
			for (int i=1; i<=5; i++) 
		 	{
        		storeData = store.getRecord(i);
        		s = new String(storeData);
       			scores[i-1] = Integer.parseInt(s);
     		}
			store.closeRecordStore();
   		} 
		catch(RecordStoreNotOpenException e) { }
   		catch (RecordStoreException rse) { }
   		catch (Exception ex) { }
 	}
	
	public void paint(Graphics g)
	{
		g.setColor(0x00ffffff);
		g.fillRect(0,0,width,height);
		g.setColor(0x00000000);
		g.setFont(font);
		g.drawString("Top 5 Scores :", (width/2), 15,Graphics.HCENTER | Graphics.TOP);
		for (int i=1; i<=5;i++)
		{
			int score = scores[i-1];
			// Right-align the score in a seven character column
			String temp = "      " + score;
			// With six spaces in front, the last seven characters give a fixed width: for 42, "
			// 42" becomes "     42".
			String place = temp.substring(temp.length()-7);
			g.drawString(""+i+". "+place,(width/2),(20+(i*14)),Graphics.HCENTER | Graphics.TOP);
		}
		g.drawString("GO",width-20,height-18,Graphics.LEFT | Graphics.TOP);
		g.drawString("EXIT",10,height-18,Graphics.LEFT | Graphics.TOP);
	}

	public void keyPressed(int keyCode)
	{
		if (keyCode == FullCanvas.KEY_SOFTKEY2)
		{
			midlet.startGame();
		}
		else if (keyCode == FullCanvas.KEY_SOFTKEY1)
		{
			midlet.quit();
		}
	}	
}
