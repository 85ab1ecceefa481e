/*
 * Does the start-up work on its own thread while paint, on the canvas thread, shows the title
 * image and an animated loading line. run builds the menus, the help and about screens, prepares
 * music and calls initGame, raising progress to 10, 20, 30, 40, 60, 80 and finally 100. paint
 * polls progress and loaded; once both are set, it drops the image, switches the canvas to state 3
 * and applies soundOn to the music. The release and the drawing of background are synchronized on
 * this object, so paint's null check and drawImage see one consistent reference.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Widget implements Runnable {
    
    public MainCanvas game;
    
    /**
     * Volatile because the loader thread writes these fields and the paint thread reads them.
     */
    public volatile int progress;
    public int frameCount;
    public Image background;
    public volatile boolean loaded;
    
    public LoadingScreen(MainCanvas game) {
        this.game = game;
        background = ImageLoader.loadImage("/res/tBAA/title.png");
    }
    
    private void releaseBackground() {
        synchronized ( this ) {
            ImageLoader.releaseImage("/res/tBAA/title.png");
            background = null;
        }
    }
    
    public final void run() {
        loaded = false;

        progress += 10;
        
        progress += 10;
        game.createTitleMenus();
        
        progress += 10;
        game.createHelpScreen();
        
        progress += 10;
        game.createAboutScreen();
        
        progress += 20;
        // playMusic reads introScreen, which already exists because the intro state came first.
        game.playMusic(true);
        
        progress += 20;
        game.initGame();

        progress = 100;
        loaded = true;
    }
    
    public final void paint(Graphics g, int layer) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, game.screenWidth, game.screenHeight);
        
        synchronized ( this ) {
            if ( background != null ) {
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        
        frameCount++;
        g.setColor(0);
        // The trailing dots cycle from one to three, one step per painted frame.
        if ( frameCount % 3 == 0 ) {
            g.drawString("加载中.", 20, game.screenHeight - 30, 0);   
        } else if ( frameCount % 3 == 1 ) {
            g.drawString("加载中..", 20, game.screenHeight - 30, 0);   
        } else {
            g.drawString("加载中...", 20, game.screenHeight - 30, 0);   
        }

        if ( progress == 100 && loaded ) {
            releaseBackground();
            game.changeState(3);
            game.setActive(game.soundOn);
        }
        
    }
}
