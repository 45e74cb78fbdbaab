/*
 * Full-screen splash canvas. A worker thread calls run(), which repaints every 100 ms and advances
 * curFrame. paint first plays a short lead-in that draws /pb.png once, then shows the two logo
 * images on black until the count passes 30. Key presses, pointer taps and hideNotify skip the
 * lead-in or end the logo, and stop() lets another thread end the loop and wait for it.
 */
package com.pellevel.logo;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AniLogo2003 extends FullCanvas implements Runnable{

    private Image imgPellevel;
    private Image imgCopyRight;
    /**
     * Negative values mark the lead-in. paint subtracts 3 and run adds 1, so paint sees -5, -7 …
     * -27, then -29, which is reset to 0; if /pb.png fails to load, the lead-in ends at once.
     */
    private int curFrame = -2;
    private boolean stopAnimation = false;
    public boolean stopped = false;
    public int SCRHEIGHT;
    public int SCRWIDTH;

    public AniLogo2003() {
        super();
        SCRHEIGHT = getHeight();
        SCRWIDTH = getWidth();
        try{
        	imgPellevel = Image.createImage("/res/l/l0.png");
            imgCopyRight = Image.createImage("/res/l/l1.png");
        }
        catch (Exception ignored) {
		}
    }
    public static void Sleep(int ms) {try{Thread.sleep(ms);}catch(Exception e){}}
    /**
     * Polls every 50 ms until run() has left its loop, so it only returns while a thread is
     * executing run().
     */
    public void stop(){
    	stopAnimation=true;
    	while(!stopped) Sleep(50);
    }
    protected void keyPressed(int keyCode) {
    	hideNotify();
    }
    protected void pointerPressed(int x, int y) {
        hideNotify();
    }
    
    public void paint(Graphics g) {
    	if(curFrame<0){
    		if((curFrame-=3)<-28) {
    			curFrame=0;
    		}
    		if(curFrame==-5){
    			try {g.drawImage(Image.createImage("/pb.png"), SCRWIDTH/2, 0, Graphics.HCENTER|Graphics.TOP);
    			}catch(Exception e){curFrame=0;}
    		}
            return;
    	}
        g.setColor(0x0);
        g.fillRect(0, 0, SCRWIDTH, SCRHEIGHT);
        g.drawImage(imgPellevel, SCRWIDTH/2,(SCRHEIGHT-imgPellevel.getHeight()) /2, Graphics.TOP|Graphics.HCENTER);
        g.drawImage(imgCopyRight, 2, SCRHEIGHT - 2, Graphics.BOTTOM|Graphics.LEFT);
        if(curFrame>30) stopAnimation = true;
    }
    public void run() {
        while (!stopAnimation) {
            repaint();
            serviceRepaints();
    		Sleep(100);
            curFrame++;
        }
        stopped=true;
    }
    protected void hideNotify() {
    	if(curFrame<0) curFrame=0;
    	else stopAnimation = true;
    }
}
