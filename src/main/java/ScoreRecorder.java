/*
 * Merges one game's score into the lasting top-five list in the "scores" record store, doing all
 * its work in the constructor. It opens or creates the store, seeds five "0" records if it is
 * empty, parses records 1 to 5 into a descending array, inserts the score and writes all five
 * back. Store and parsing exceptions are caught inside the constructor, so the caller never sees
 * them.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class ScoreRecorder
{
	private Marbles midlet;
	private RecordStore store = null;
	private int scores[] = new int[5];
	public ScoreRecorder(Marbles midlet, int earnedPoints) 
	{
		this.midlet = midlet;
		String temp = "";
		String s = null;
		String uninitialized = "0";
		int newHighScore = 0;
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

     		for (int i=1; i<=5; i++) 
		 	{
        		storeData = store.getRecord(i);
        		s = new String(storeData);
       			scores[i-1] = Integer.parseInt(s);
     		}
     		if (earnedPoints > 0) 
		 	{
				// Insert the new score into the descending top five list
       			if (earnedPoints > scores[4]) 
				{
        			newHighScore = 1;
          			scores[4] = earnedPoints;
        		}
				if (earnedPoints > scores[3]) 
               	{
	        		scores[4] = scores[3];
					scores[3] = earnedPoints;
        		}
				if (earnedPoints > scores[2]) 
               	{
	        		scores[3] = scores[2];
					scores[2] = earnedPoints;
        		}
				if (earnedPoints > scores[1]) 
               	{
	        		scores[2] = scores[1];
					scores[1] = earnedPoints;
				}
				 if (earnedPoints > scores[0]) 
                {
        			scores[1] = scores[0];
					scores[0] = earnedPoints;
        		}
       			// Records are rewritten only when the score beat the lowest entry; a score of 0 or
       			// less, or one not above scores[4], leaves the store untouched.
       			if (newHighScore == 1) 
		 		{ 
					for(int i=0; i<5; i++) 
					{ 
              			temp = Integer.toString(scores[i]);
              			store.setRecord(i+1, temp.getBytes(), 0, temp.length());
            		}
       		 	} 
				
     		}
     		store.closeRecordStore();
   		} catch(RecordStoreNotOpenException e) { }
   		catch (RecordStoreException rse) { }
   		catch (Exception ex) { }
 	}
}
