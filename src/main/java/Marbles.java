import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Marbles extends MIDlet
{
	private MenuCanvas menu = new MenuCanvas(this);
	private GameCanvas game;
	private HelpCanvas help;
	private EndCanvas endScreen;
	private ScoreRecorder scoreRecorder;
	private HighScoresCanvas highScores;    
	
	
	public Marbles()
	{
	}

	public void startApp() throws MIDletStateChangeException
	{	
	// menu is set to null once another screen takes over, so a later startApp, such as a resume
	// from pause, keeps the current screen.
	if (menu!=null)
		Display.getDisplay(this).setCurrent(menu);
	// A game in play goes on; one that has ended (gameThread null) keeps its Exit and Go.
	else if ((game!=null) && (game.gameThread!=null))
		resumeGame();
	}

	public void pauseApp()
	{
		// The game screen may not exist yet (menu, help or score screens)
		if (game!=null)
			game.pause();
	}

	public void destroyApp(boolean unconditional)
	{
	}

	public void showHelp()
	{
		help = new HelpCanvas(this);
		Display.getDisplay(this).setCurrent(help);
		// Dropping the menu lets its image buffer be collected. Nothing here recreates it.
		if (menu!=null)	{menu=null; System.gc();}
	}

	public void startGame()
	{
		game = new GameCanvas(this);
	   	Display.getDisplay(this).setCurrent(game);
		game.start();
		// Every other screen is released first so that the single gc call can reclaim them all.
		if (help!=null) help=null;
		if (menu!=null) menu=null;
		if (scoreRecorder!=null) scoreRecorder=null;
		if (highScores!=null) highScores=null;
		System.gc();
	}

	public void showHighScores()
	{
		highScores = new HighScoresCanvas(this);
		Display.getDisplay(this).setCurrent(highScores);
		if (menu!=null) menu=null;
		if (game!=null) game=null;
		System.gc();
	}
	
	public void saveScore(int score)
	{
		// The constructor reads, updates and writes the stored scores, so the object can be
		// dropped at once.
		scoreRecorder = new ScoreRecorder(this,score);
  		scoreRecorder=null;
		System.gc();
	}


	public void resumeGame()
	{
		// Needs game to be non-null, which holds only before showEndScreen or showHighScores drops
		// it.
		Display.getDisplay(this).setCurrent(game);
		help=null;
		game.start();
	}

	public void showEndScreen(int finalScore)
	{
		endScreen = new EndCanvas(this, finalScore);
		Display.getDisplay(this).setCurrent(endScreen);
		if (game!=null) {game=null;System.gc();}
	}

	public void exitGame()
	{
		showHighScores();
	}

	public void quit()
	{
		// notifyDestroyed does not call destroyApp itself, so it is called here first.
		destroyApp(false);
		notifyDestroyed();
	}
}
