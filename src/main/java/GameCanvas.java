/*
 * Runs a falling-marble matching game on a 7 by 7 board: a thread started by start() advances the
 * game in fixed 150 ms ticks, while keyPressed only queues a move that the next tick carries out.
 * The player steers a marble along the top row and drops it; after it lands, clearGroups keeps
 * removing connected same-color groups of three or more and letting the rest settle, earning
 * points and extra time. A row timer regularly pushes a new random bottom row up. A level is lost
 * when the clock runs out or marbles reach the top rows, and won when none remain. All drawing
 * goes into the off-screen frameImage that paint copies, and after stopGame the soft keys either
 * restart through restart() or leave the game.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    
    private static final int TICK_MS = 150; /** DEFINE: tick time in milliseconds */
    
    private static final int SHIFT_TIMEOUT_MS = 7500;/** DEFINE: time before the marble drops by itself */
    private static final int BOARD_SIZE = 7; /** DEFINE: dimension of the board */
    private static final int BOARD_ROWS = 7; /** DEFINE: number of rows of the board */
    private static final int MIN_MATCH = 3; /** DEFINE: minimum match length to score */
    private static final int COLOR_COUNT = 8; /** DEFINE: number of colors */
    private static final int FIRST_ROW = 5; /** DEFINE: row above the bottom row */
    private static final int CELL_SIZE = 12; /** DEFINE: grid cell size in pixels */
    private static final int FIRST_VALUE = 1; /** DEFINE: first marble value */
    private static final int ROW_SPAN = 13; /** DEFINE: pixel pitch of a grid cell */
    
    private static final int CANVAS_SIZE = 128; /** DEFINE: size of the canvas */
    private static final int BUFFER_SIZE = 128; /** DEFINE: size of the canvas */
    
    private static final int PERCENT_MAX = 100; /** DEFINE: full width of the timer bar */

    Random random = new Random(); /** random number generator */
    private int level = 1; /** current level */
    
    private int timeLimit; /** starting time */
    private int timeLeft; /** time remaining */
    private int timeBonus = 0; /** bonus time */
    private int elapsedMs = 0; /** elapsed time */
    private int score = 0; /** game score */
    private Marbles midlet; /** reference to main midlet */
    private boolean stopped = false; /** game stopped state */
    private boolean running = true; /** game running state */

    /**
     * Indexed [row][col] with row 0 at the top: 0 is empty and 1..8 is a color. The steered marble
     * has 10 added while it is blinked off, and floodMark negates the cells of the group it is
     * tracing.
     */
    private int [][] grid = new int[BOARD_ROWS][BOARD_SIZE]; /** board data */
    
/** the board data, from which to take the custom level values */
private int[][] levelLayouts = { 
    {   0,0,0,0,0,0,0, // layout for level 1 (array index 0); same as level 6
        0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,
        0,0,0,2,0,0,0,
        0,0,5,1,6,0,0,
        0,8,3,7,5,4,0
    },
    {   0,0,0,0,0,0,0, // layout for level 2 (array index 1); same as level 7
        0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,
        0,6,2,0,4,7,0,
        0,3,5,0,1,2,0,
        0,1,6,8,4,3,0
    },
    {   0,0,0,0,0,0,0, // layout for level 3 (array index 2); same as level 8
        0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,
        3,7,0,0,0,4,8,
        5,1,0,0,0,3,1,
        8,2,0,0,0,5,6,
        3,6,4,5,8,2,7
    },
    {   0,0,0,0,0,0,0, // layout for level 4 (array index 3); same as level 9
        0,0,0,0,0,0,0,
        1,0,0,0,0,0,0,
        2,3,0,0,0,0,0,
        4,5,6,0,0,0,0,
        7,8,3,1,4,3,0,
        4,6,1,3,8,5,2
    },
    {   0,0,0,0,0,0,0, // layout for level 5 (array index 4); same as level 10
        0,0,0,0,0,0,0,
        0,0,0,0,0,4,0,
        3,7,0,0,0,5,6,
        5,2,8,4,0,1,3,
        3,4,5,2,5,7,2,
        4,6,2,3,1,3,8
    }
};

    private int originY;
    private int headerHeight;
    private int gridTop;
    private int originX;
    private int scrollOffset;
    private int whiteGray = 255; /** white, gray pixel value */
    private int gridGray = 127; /** mid gray pixel value */
    private int textGray = 0; /** black, gray pixel value */
    private Graphics frameGraphics;
    private Graphics thumbGraphics;
    private Image frameImage;
    private Image thumbImage;
    private Image spareImage;
    private Image borderImage;
    private Image barImage;
    private Font font;
    private int state; /** game state */
    private int fontHeight;
    /**
     * Color 1..8 shown in the preview box; it becomes the steered marble after the current one
     * lands.
     */
    private int nextMarble = 0;
    /**
     * Pending move for the next tick: 0 none, 1 left, 2 drop one row per tick, 3 right.
     */
    private int action = 0;
    /**
     * Cell of the marble being steered; cursorRow stays 0 until a drop moves it down.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * Size of the group traced by floodMark minus one; being static, it is shared by every
     * instance.
     */
    private static int comboCount = 0; /** current combo count */
    private int marblesLeft; /** remaining marbles */
    /**
     * Reset by loadLevel; each landing raises it and shortens the blink and auto-drop waits.
     */
    private int marblesPlaced; /** marbles placed by player */
    private long timeoutMs = 0; /** time between new rows */
    Image [] marbleImages = new Image[COLOR_COUNT]; /** marble images */
    boolean [] colorPresent = new boolean[COLOR_COUNT]; /** true when color present */
    boolean blinkState = true; /** blink state of the falling marble */
    static boolean hintShown = true; /** cleared once a move key is pressed */
    Thread gameThread; /** animation thread */

    private Sound moveSound; /** marble down ping */
    private Sound clearSound; /** marbles cleared ping */
    private Sound newRowSound; /** marbles added ping */
    private boolean soundEnabled = true; /** sound state */

    public GameCanvas(Marbles midlet) {
        this.midlet = midlet;
        
        // frameImage is the frame that every draw method writes to and paint copies to the screen.
        frameImage = Image.createImage(BUFFER_SIZE, BUFFER_SIZE);
        thumbImage = Image.createImage(BUFFER_SIZE, BUFFER_SIZE);

        frameGraphics = frameImage.getGraphics();
        thumbGraphics = thumbImage.getGraphics();

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);         
            
        fontHeight = font.getHeight();
        frameGraphics.setFont(font);   
        originY = 0;
        headerHeight = 14;
        // Example: 0 + 14 + 12 + (128 - 14 - 10 - 91) / 2 = 26 + 6 = 32, so row 0 is drawn at y
        // 32.
        gridTop = originY + headerHeight + 12 + (BUFFER_SIZE - headerHeight - 10 - 91) / 2;
        originX = 0;
        scrollOffset = 0;
        // These loads must come before startLevel, whose loadLevel draws the border and marbles.
        // An IOException is ignored, and the remaining loads in the block are skipped.
        try {
            marbleImages[0] = Image.createImage ("/pics/img12.png");
            marbleImages[1] = Image.createImage ("/pics/img22.png");
            marbleImages[2] = Image.createImage ("/pics/img32.png");
            marbleImages[3] = Image.createImage ("/pics/img42.png");
            marbleImages[4] = Image.createImage ("/pics/img52.png");
            marbleImages[5] = Image.createImage ("/pics/img62.png");
            marbleImages[6] = Image.createImage ("/pics/img72.png");
            marbleImages[7] = Image.createImage ("/pics/img82.png");
            borderImage = Image.createImage ("/pics/mborder2.png");
            barImage = Image.createImage ("/pics/mbar2.png");
        } catch (IOException e) {}
        
        moveSound = new Sound(1000, 200);
        clearSound = new Sound(1000, 500);
        newRowSound = new Sound(750, 300);
        // Sets up level 1 and draws its first frame; the thread is started separately through
        // start().
        startLevel();
    }   
 
    
    public void startLevel() {
        // Example: level 3 gives 99000 - 2 * 2000 = 95000 ms; from level 16 on, the 69000 ms floor
        // applies.
        timeLimit = 99000 - ((level - 1) * 2000); //DEFINE: 99000
        if (timeLimit < 69000) timeLimit = 69000; //DEFINE: 69000
        timeLeft = timeLimit;
        state = 1;
        action = 0;
        for (int color = 0; color < COLOR_COUNT; color++) colorPresent[color] = false;
        loadLevel();
        // (7 + 1) / 2 - 1 = 3, the middle column where loadLevel places the first marble.
        cursorCol = ((BOARD_SIZE+1)/2)-1;
        cursorRow = 0;
        
        // Example: level 1 waits 50000 - 1200 = 48800 ms between pushed rows; from level 13 on,
        // the 15000 cap holds it at 35000 ms.
        timeoutMs = 50000 - (Math.min(15000,level*1200)); //DEFINE: 50000
        
    }


    public void loadLevel() {
        marblesLeft = 0;
        // Five layouts cycle, so level 6 reuses layout 0. Each flat 49-entry array is read row by
        // row, and marblesLeft counts its nonzero cells.
        int layout = (level - 1) % 5;
        int index = 0;
        for (int row = 0; row < BOARD_ROWS; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                grid[row][col] = levelLayouts[layout][index];
                index++;
                if (grid[row][col] != 0) marblesLeft++;
            }
        }
        // The unsigned shift clears the sign bit, so the remainder is 0..7 and the color 1..8.
        grid[0][3] = ((random.nextInt() >>> 1) % COLOR_COUNT) + FIRST_VALUE; //DEFINE: (BOARD_SIZE+1)/2 -1
        nextMarble = ((random.nextInt() >>> 1) % COLOR_COUNT) + FIRST_VALUE;
        // Redraws the whole frame: white background, border, starting marbles, preview and the
        // timer bar outline.
        frameGraphics.setGrayScale(whiteGray);
        frameGraphics.fillRect(0, 0, BUFFER_SIZE, BUFFER_SIZE);
        frameGraphics.drawImage(borderImage, originX, originY, Graphics.LEFT | Graphics.TOP);
        for (int row = 0; row < BOARD_ROWS; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                if (grid[row][col] != 0) {
                    int x = columnX(col);
                    int y = rowY(row);
                    int image = grid[row][col] - 1;
                    frameGraphics.drawImage(marbleImages[image], x, y, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        drawNextMarble(nextMarble);
        frameGraphics.drawImage(barImage, originX + 3, headerHeight + 1, Graphics.LEFT | Graphics.TOP);
        marblesPlaced = 0;
    }


    private int rowY(int row) {
        // Each row is 12 pixels plus a 1-pixel gap, so row 6 sits at 32 + 78 = 110.
        return gridTop + CELL_SIZE * row + row * 1;
    }
    

    private int columnX(int col) {
        int left = 0;
        // Both branches give 17 + 13 * col, because the gap term is zero for column 0; column 6
        // sits at x 95.
        if (col > 0) left = originX + 17 + CELL_SIZE * col + col * 1; //DEFINE: 17
        else left = originX + 17 + CELL_SIZE * col; //DEFINE: 17
        return left;
    }
   
    
    /**
     * Game loop. Shows the ready text for 2 s, then runs one tick per pass until stopGame or
     * pause, or until start hands the loop to a newer thread.
     */
    public void run() {
        // nextTick is the wake-up time, blinkStart the moment the current marble began waiting,
        // and rowTimer the ms counted toward the next pushed row.
        long nextTick = 0;
        long blinkStart = 0;
        long rowTimer = 0;
        boolean newTick = true;

        // The ready text is forced onto the screen before the 2 s pause.
        drawReady();
        this.repaint();
        this.serviceRepaints();
        try { 
            Thread.sleep(2000); 
        } catch (Exception e) {}
        // start() replaces gameThread, so an older thread drops out at this check; stopGame and
        // pause end the loop the same way.
        while (!stopped && running && (gameThread == Thread.currentThread())) {
            
            long now = System.currentTimeMillis();

            if (newTick) {
                // newTick is set after each landing, so the next marble's wait is measured from
                // this pass.
                blinkStart = now;
                newTick = false;
            }
            // Game time advances by a fixed TICK_MS per pass, not by the clock, so processing time
            // is not counted; bonus time earned by clears is added back.
            rowTimer += TICK_MS;
            elapsedMs += TICK_MS;
            timeLeft = timeLimit - elapsedMs + timeBonus;
            // Ensures each pass sleeps at least TICK_MS.
            if (nextTick < (now + TICK_MS)) nextTick = (now + TICK_MS);
            try { Thread.sleep(nextTick - now); } catch (Exception ie) {}
            nextTick = System.currentTimeMillis() + TICK_MS;

            switch (state) {
                case 1: //Playing Game
                    // marblesPlaced counts marbles landed this level. Example: 100 landed marbles
                    // start the blink 400 ms sooner, with the reduction capped at 1000 ms.
                    int speedUp = Math.min(1000, (marblesPlaced * 4)); //DEFINE: 1000
                    // Once the wait exceeds 4000 ms minus speedUp, the marble toggles by 10 on
                    // each tick; drawGrid skips values above 9, so it flickers. This is skipped
                    // while a drop is under way.
                    if ((action != 2) && (nextTick - TICK_MS - blinkStart > (4000 - speedUp))) {
                        if (blinkState == true) {
                            grid[0][cursorCol] += 10;  //DEFINE:COLOR_SELECT 10
                            blinkState = false;
                        } else {
                            grid[0][cursorCol] -= 10;
                            blinkState = true;
                        }
                        // Example: level 2 with no landed marbles forces the drop after 7500 - (0
                        // + 300) = 7200 ms. The extra 10 is removed so the marble falls visibly.
                        if (nextTick - TICK_MS - blinkStart > (SHIFT_TIMEOUT_MS - (speedUp + Math.min(1000, (level*150))))) {
                            blinkStart = nextTick;
                            action = 2;
                            if ((cursorRow == 0) && (grid[0][cursorCol] > 10)) //DEFINE:COLOR_SELECT 10
                                grid[0][cursorCol] -= 10;
                        }
                    }
                    if (action == 0) {
                        // When the timer fires, a visible marble in row 1 would be pushed into row
                        // 0, so the game is lost; the row is pushed anyway and the timer restarts.
                        if (rowTimer >= timeoutMs) {
                            for (int col = 0; col < BOARD_SIZE; col++) {
                                if ((grid[1][col] != 0) && (grid[1][col] <= 9)) { //DEFINE:COLOR_SELECT 9
                                    state = 4; // Game Over    
                                }
                            }
                            addRow();
                            rowTimer = 0;
                        }
                        drawTimerBar(rowTimer);

                    } else if (action == 1) {
                        int newCol = cursorCol - 1;
                        // Moving left from column 0 wraps to column 6.
                        if (newCol <= -1) newCol = 6;
                        moveMarble(cursorCol, 0, newCol, 0, grid[0][cursorCol]);
                        cursorCol = newCol;
                        action = 0;
                    } else if (action == 2) {                         
                        // Each drop tick first restores a blinked-off marble. Setting blinkStart
                        // to 0 does no harm, because the blink check skips action 2 and newTick
                        // resets it after landing.
                        if (grid[cursorRow][cursorCol] > 10) //DEFINE:COLOR_SELECT 10
                            grid[cursorRow][cursorCol] -= 10;
                        blinkStart = 0;
                        int nextRow = cursorRow + 1;
                        // The marble lands on the bottom row or on top of another marble;
                        // otherwise it moves one row down.
                        if ((nextRow > 6) || (grid[nextRow][cursorCol] != 0)) {
                            if (soundEnabled) {moveSound.play(1);}

                            // The landed marble joins marblesLeft before clearGroups subtracts the
                            // removed ones.
                            marblesLeft++;
                            marblesPlaced++;
                            score += 10;
                            // Each call clears at most one group, and settling can form new
                            // groups, so it repeats until a call clears nothing.
                            while (clearGroups(1)) {
                                this.repaint();
                                this.serviceRepaints();
                            }

                            if (!isStopped()) {
                                for (int col = 0; col < BOARD_SIZE; col++) {
                                    // A visible marble still in row 0 after clearing means the
                                    // column is full: the game is lost and no new marble spawns.
                                    if ((grid[0][col] != 0) && (grid[0][col] <= 9)) { //DEFINE:COLOR_SELECT 9
                                        state = 4; 
                                    }
                                }
                                if (state != 4) {
                                    int presentColor = ((random.nextInt() >>> 1) % COLOR_COUNT) + FIRST_VALUE;
                                    // With fewer than 15 marbles left, the next color is redrawn
                                    // until it matches one still in rows 1-6. The any-present test
                                    // keeps the loop from running forever when those rows are
                                    // empty.
                                    if (marblesLeft < 15) { //DEFINE: 15
                                        for ( int color = 0; color < COLOR_COUNT; color++) { colorPresent[color] = false; }
                                        for (int row = 1; row < BOARD_ROWS; row++) {
                                            for (int col = 0; col < BOARD_SIZE; col++) {
                                                if (grid[row][col] == 1) {colorPresent[0] = true;} //DEFINE:1
                                                else if (grid[row][col] == 2) {colorPresent[1] = true;} //DEFINE:2
                                                else if (grid[row][col] == 3) {colorPresent[2] = true;} //DEFINE:3
                                                else if (grid[row][col] == 4) {colorPresent[3] = true;} //DEFINE:4
                                                else if (grid[row][col] == 5) {colorPresent[4] = true;} //DEFINE:5
                                                else if (grid[row][col] == 6) {colorPresent[5] = true;} //DEFINE:6
                                                else if (grid[row][col] == 7) {colorPresent[6] = true;} //DEFINE:7
                                                else if (grid[row][col] == 8) {colorPresent[7] = true;} //DEFINE:8
                                            }
                                        }
                                        if ((colorPresent[0] == true) || (colorPresent[1] == true) || (colorPresent[2] == true) ||
                                                (colorPresent[3] == true) || (colorPresent[4] == true) || (colorPresent[5] == true) ||
                                                (colorPresent[6] == true) || (colorPresent[7] == true)) {
                                            while (colorPresent[presentColor - 1] != true) {
                                                presentColor = ((random.nextInt() >>> 1) % COLOR_COUNT) + FIRST_VALUE;
                                            }
                                        }
                                    } 
                                    // The previewed color becomes the new steered marble in column
                                    // 3, and the newly drawn color becomes the preview.
                                    grid[0][3] = nextMarble; //DEFINE: (BOARD_SIZE+1)/2 -1;
                                    cursorCol = 3; //DEFINE: (BOARD_SIZE+1)/2 -1;
                                    cursorRow = 0;
                                    nextMarble = presentColor;
                                    drawNextMarble(presentColor);
                                }
                            }
                            // Clears per-marble state so the next marble starts idle, visible, and
                            // with a fresh wait.
                            comboCount = 0;
                            action = 0;
                            blinkState = true;
                            newTick = true;    
                        } else {
                            moveMarble(cursorCol, cursorRow, cursorCol, nextRow, grid[cursorRow][cursorCol]);                         
                            cursorRow = nextRow;           
                        }

                    } else if (action == 3) {
                        int newCol = cursorCol + 1;
                        // Moving right from column 6 wraps to column 0.
                        if (newCol >= BOARD_SIZE) newCol = 0;
                        moveMarble(cursorCol, 0, newCol, 0, grid[0][cursorCol]);
                        cursorCol = newCol;
                        action = 0;
                    }
                    // Under 900 ms the HUD would read 0 seconds. The win check runs after this, so
                    // emptying the board on the same tick still counts as a win.
                    if (timeLeft <= 900) {
                        state = 4;    // Game Over
                    }
                    if (marblesLeft == 0) {
                        state = 5;    // You Win
                    }
                    break;    
              
                case 4: // Game Over
                    // stopGame clears gameThread, so the loop ends after this pass; because
                    // stopped is set, drawGrid does not paint over the message.
                    drawMessage("Game Over");
                    drawEndButtons();
                    stopGame();
                    break;

                case 5:     // You Win
                    drawMessage("You Win");
                    drawEndButtons();
                    stopGame();
                    break;
            }
            drawHud();
            // Once stopped, only the HUD is refreshed, leaving the end message and buttons
            // visible.
            if (!isStopped()) {
                drawGrid();
            }
            this.repaint();
            this.serviceRepaints();
        }   
    }


    /**
     * Scans rows from the bottom up to topRow, left to right. For each marble, floodMark negates
     * and counts its connected group. A group of MIN_MATCH or more is removed, the board settles
     * and the scan stops at once; smaller groups are unmarked and the scan goes on. Returns
     * whether a group was cleared.
     */
    private boolean clearGroups(int topRow) {
        boolean cleared = false;
        int row = BOARD_ROWS - 1; 
        int col;

        while(true) {
            if (row < topRow) break;
            for (col = 0; col < BOARD_SIZE; col++) {
                comboCount = 0;
                if (grid[row][col] != 0) { 
                    floodMark(col, row, grid[row][col]);
                    // comboCount is the group size minus one, so 2 means three marbles.
                    if (comboCount >= MIN_MATCH - 1) {
                        cleared = true;
                        removeMarked();
                        dropMarbles();
                        unmarkGroup();
                        // Example: four marbles give comboCount 3, adding 4000 ms of time and 40
                        // points; three marbles add 2000 ms and 20.
                        timeBonus += (comboCount - 1) * 2000 ;
                        score += (comboCount - 1) * 20;
                        comboCount = 0;  
                        break; 
                    } else {
                        unmarkGroup();
                    }
                }
            }
            // stop scanning once a group has been cleared
            if (col >= BOARD_SIZE)  row--; 
            else break;
        }  
        if (cleared) {
            // The clear tone plays once per call, however large the group.
            if (soundEnabled) {clearSound.play(1);}

        }
        unmarkGroup();
        drawGrid();
        this.repaint();
        this.serviceRepaints();
        return cleared;
    }


    public void paint(Graphics paintGraphics) {
        paintGraphics.drawImage(frameImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }   

    private void drawHud() {
        // Example: 48750 ms left shows 48.
        int seconds = timeLeft / 1000; //DEFINE:1000
        frameGraphics.setGrayScale(whiteGray);
        // Each field's box is wiped white before redrawing, since text is drawn straight onto the
        // frame.
        frameGraphics.fillRect(originX + 18, originY + 2, 14, 12); //DEFINE: 18,2,14,12
        frameGraphics.fillRect(originX + 53, originY + 2, 6, 12); //DEFINE: 53,2,6,12
        frameGraphics.fillRect(originX + 78, originY + 2, 28, 12); //DEFINE: 78,2,28,12
        frameGraphics.setGrayScale(textGray);
        frameGraphics.drawString("" + seconds, originX + 18, originY + 2, Graphics.LEFT | Graphics.TOP); //DEFINE: 18,2
        frameGraphics.drawString("" + level, originX + 53, originY + 2, Graphics.LEFT | Graphics.TOP); //DEFINE: 53,2
        frameGraphics.drawString("" + score, originX + 78, originY + 2, Graphics.LEFT | Graphics.TOP); //DEFINE:78,2
    }
     
    
    private void drawNextMarble(int color) {
        frameGraphics.setGrayScale(whiteGray);
        // The preview box at x 110 is wiped before the new marble image is drawn.
        frameGraphics.fillRect(originX + 110, originY + 2, 12, 12); //DEFINE: 110,2,12,12
        frameGraphics.drawImage(marbleImages[color - 1], originX + 110, originY + 2, Graphics.LEFT | Graphics.TOP);
    }
    
        
    private void drawTimerBar(long elapsed) {
        int barWidth = 0;
        if (elapsed > 0) {
            // Fill width is the percentage of timeoutMs elapsed, minus 4. Example: 24400 of 48800
            // ms gives 50 - 4 = 46 pixels.
            barWidth = (int) ((elapsed * PERCENT_MAX) / timeoutMs) - 4;
        }
        // Zero occurs right after a push and wipes the bar white. Beyond three quarters the fill
        // is red, beyond half yellow, otherwise green; the bar image is then redrawn on top.
        if (elapsed == 0) {
            frameGraphics.setGrayScale(whiteGray);
            frameGraphics.fillRect(originX + 3, headerHeight + 3, PERCENT_MAX - 1, 8); //DEFINE: 3,3,PERCENT_MAX,8

        } else if (elapsed > ((timeoutMs * 3) / 4)) {
            frameGraphics.setColor(255, 0, 0);
            frameGraphics.fillRect(originX + 3, headerHeight + 3, barWidth, 8); //DEFINE: 3,3,8

        } else if (elapsed > (timeoutMs / 2)) {
            frameGraphics.setColor(255, 255, 0);
            frameGraphics.fillRect(originX + 3, headerHeight + 3, barWidth, 8); // DEFINE: 3, 3, 8

        } else {
            frameGraphics.setColor(0, 255, 0);
            frameGraphics.fillRect(originX + 3, headerHeight + 3, barWidth, 8); // DEFINE: 3, 3, 8 
        }
        frameGraphics.drawImage(barImage, originX + 3, headerHeight + 1, Graphics.LEFT | Graphics.TOP); // DEFINE: 3 
    }

    
    private void drawGrid() {
        frameGraphics.setGrayScale(whiteGray);
        // Wipes everything below y 26, then draws only cells holding 1..9, so blinked-off and
        // negated cells stay blank.
        frameGraphics.fillRect(originX, headerHeight + 12, BUFFER_SIZE, BUFFER_SIZE - headerHeight); // DEFINE: 12 
        frameGraphics.drawImage(borderImage, originX, originY, Graphics.LEFT | Graphics.TOP);
        int image = 0;
        for (int row = 0; row < BOARD_ROWS; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                if ((grid[row][col] != 0) && (grid[row][col] <= 9)) { //DEFINE: COLOR_SELECT 9  
                    int x = columnX(col);
                    int y = rowY(row);
                    image = grid[row][col] - 1;
                    frameGraphics.drawImage(marbleImages[image], x, y, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    private void moveMarble(int fromCol, int fromRow, int toCol, int toRow, int value) {
        // The source is cleared before the destination is written, so a move onto the same cell
        // keeps the value.
        clearCell(fromCol, fromRow);
        grid[toRow][toCol] = value;
    }

    private void floodMark(int col, int row, int color) {
        // Depth-first: the cell is negated before its neighbors are checked, so it no longer
        // equals color and is never reached twice. comboCount rises once per newly reached cell.
        // The real edge checks are col < 6, col > 0, row < 6 and row > 0.
        int marked = color * -1;
        grid[row][col] = marked;
        if ((col < 6) && ((row >= 0) && (row <= 7)) && (grid[row][col + 1] == color)) { //DEFINE: BOARD_SIZE-1, 0, 7
            comboCount++;
            floodMark(col + 1, row, color);
        }
        if ((col > 0) && ((row >= 0) && (row <= 7)) && (grid[row][col - 1] == color)) { //DEFINE: 0, 0, 7 
            comboCount++;
            floodMark(col - 1, row, color);
        }
        if (((col >= 0) && (col <= 6)) && (row < 6) && (grid[row + 1][col] == color)) {  //DEFINE: 0, 6, BOARD_ROWS-1 
            comboCount++;
            floodMark(col, row + 1, color);
        }
        if (((col >= 0) && (col <= 6)) && (row > 0) && (grid[row - 1][col] == color)) { //DEFINE: 0, 6, BOARD_ROWS
            comboCount++;
            floodMark(col, row - 1, color);
        }
    }


    private void unmarkGroup() {
        for (int row = 0; row < BOARD_ROWS; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                // Only negated cells are touched; restoring the sign turns them back into their
                // color.
                if (grid[row][col] < 0) {
                    grid[row][col] *= -1;
                }
            }
        }
    }


    private void removeMarked() {
        for (int row = 0; row < BOARD_ROWS; row++) {
            for (int col = 0; col < BOARD_SIZE; col++) {
                // Each marked cell is emptied and subtracted from marblesLeft; afterwards the game
                // thread sleeps 200 ms.
                if (grid[row][col] < 0) {
                    grid[row][col] = 0;
                    clearCell(col, row);
                    marblesLeft--;
                }
            }
        }
        try {
            Thread.sleep(200); //DEFINE: 200

        } catch (Exception ie) {}
    }


    /**
     * Passes run over rows 5 up to 1, moving any marble into an empty cell below, until a pass
     * moves nothing; row 0, where the steered marble sits, never drops. Example: a marble in row 3
     * above three empty cells needs three moving passes and one idle pass.
     */
    private void dropMarbles() {
        int row = 1;
        boolean progress = true;
        int col;
        while (progress) {
            progress = false;
            for (row = FIRST_ROW; row >= 1; row--) {
                for (col = 0; col < BOARD_SIZE; col++) {
                    if ((grid[row + 1][col] == 0) && (grid[row][col] != 0)) { 
                        moveMarble(col, row, col, row + 1, grid[row][col]);
                        progress = true;
                    }
                }
            }
        }
    }


    private void clearCell(int col, int row) {
        grid[row][col] = 0;
    }


    private void addRow() {
        int color = 1;
        int row = 0;
        int col = 0;
        
        // Rows 1..6 shift up one, so row 1 lands in row 0 and the bottom row is left empty.
        for (row = FIRST_VALUE; row < BOARD_ROWS; row++) { 
            for (col = 0; col < BOARD_SIZE; col++) {
                if (grid[row][col] != 0) {
                    moveMarble(col, row, col, row - 1, grid[row][col]);
                }
            }
        }
        // Each new bottom marble is redrawn until it differs from the marble directly above and,
        // after column 0, from its new left neighbor.
        for (int column = 0; column < BOARD_SIZE; column++) { 
            boolean check = true;
            while (check == true) {
                check = false;
                color = ((random.nextInt() >>> 1) % COLOR_COUNT) + FIRST_VALUE;
                if (column == 0) {
                    if (color == grid[FIRST_ROW][column]) check = true;
                } else {
                    if (color == grid[BOARD_ROWS - 1][column - 1] ||
                            color == grid[FIRST_ROW][column])
                        check = true;
                }
            }
            grid[BOARD_ROWS - 1][column] = color;
        }
        // All seven new marbles count toward the total that must reach zero to win.
        marblesLeft += BOARD_SIZE;
        
        if (soundEnabled) {newRowSound.play(1);}
        
    }


    private boolean isStopped() {
        return stopped;
    }
    

    private void drawReady() {
        frameGraphics.setGrayScale(textGray);
        frameGraphics.drawString("Ready...Go", 64, 64, Graphics.TOP | Graphics.HCENTER); //DEFINE: 64,64 
    }

    private void drawEndButtons() {
        frameGraphics.setGrayScale(textGray);
        // Soft key labels: Exit at the left, Go at the right, one pixel above the bottom edge.
        frameGraphics.drawString("Exit", 1, BUFFER_SIZE - fontHeight - 1, Graphics.LEFT | Graphics.TOP); //DEFINE: 1, 
        frameGraphics.drawString("Go", 113, BUFFER_SIZE - fontHeight - 1, Graphics.LEFT | Graphics.TOP); //DEFINE: 113, 
    }


    private void drawMessage(String text) {
        frameGraphics.setGrayScale(textGray);
        frameGraphics.drawString(text, 64, 64, Graphics.TOP | Graphics.HCENTER); //DEFINE: 64,64 
    }

    public void stopGame() {
        // A null gameThread ends the loop and also switches keyPressed into its after-game mode.
        gameThread = null;
        stopped = true;
        // The score is saved after a loss, or after a win at level 2, which also opens the end
        // screen.
        if ((state == 4) || ((level==2) && (state == 5))) midlet.saveScore(score);
        if ((level==2) && (state == 5)) //DEFINE: YOU_WIN
            midlet.showEndScreen(1);
    }
    
    
    void restart() {
        timeLeft = timeLimit;
        // A win moves on to the next level and keeps the score; otherwise both level and score
        // start over.
        if (state == 5) { //DEFINE: YOU.WIN
            level++;
        } else {
            level = 1; 
            score = 0;
        }
        comboCount = 0;
        elapsedMs = 0;
        timeBonus = 0;
        // The frame is wiped so no part of the old board or end message remains.
        frameGraphics.setGrayScale(whiteGray);
        frameGraphics.fillRect(0, 0, BUFFER_SIZE, BUFFER_SIZE);
        startLevel();
        // A stopped loop has no thread left, so a new one is started here.
        if (stopped) {  
            stopped = false;
            start();
        }
        stopped = false;
        running = true;
    } 


    synchronized void start() {
        // Replacing gameThread makes any older thread fail its loop check and exit.
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    } 


    void pause() {
        // The thread ends at its next loop check; start() must create a new one to resume.
        running = false;
    } 


    void release() {
        newRowSound = null; 
        clearSound = null; 
        moveSound = null;
        // The sound references are dropped before the midlet is asked to destroy itself.
        midlet.destroyApp(true);
    }
    
    
  
/**
* Is the game loop running? 
* @return true if the game loop is running.
*/

    public boolean isRunning() { 
        return running; 
    }  
 
/**
* Keypress events... the biggie for games 
* Get the keyCode (changes) and the game action code
* The Canvas method getGameAction() works well...
* They have a nice "subsetting" effect where difference keyCodes (i.e. keypad numbers)
* can map as a single key (Up for example).
*/
    public void keyPressed(int keyCode) {
        // Moves are accepted only while no action is pending, so at most one is queued per tick
        // and keys are ignored during a drop.
        if (action == 0) {
            switch (getGameAction(keyCode)) {
            case LEFT:
                action = 1;
                hintShown = false;
                break;
            case RIGHT:
                action = 3;
                hintShown = false;
                break;
            case DOWN:
                action = 2;
                hintShown = false;
                break;
            default:
            }
        }

        // gameThread is null after stopGame. The right soft key (Go) restarts and the left (Exit) leaves
        // the game.
        if ((gameThread == null) && (keyCode == FullCanvas.KEY_SOFTKEY2)) {
            restart();
        } else if ((gameThread == null) && (keyCode == FullCanvas.KEY_SOFTKEY1)) {

            // On leaving, a finished win also saves its score, since stopGame saves wins only at
            // level 2.
            running = false;
            gameThread = null;
            if (state == 5) midlet.saveScore(score);
            midlet.exitGame();
        }
        // 7 toggles sound at any time, in play or after the game ends.
        if (keyCode == KEY_NUM7) { // sound control 
            soundEnabled = !soundEnabled;
        }        
    }
    
    
   
}//end GameCanvas
