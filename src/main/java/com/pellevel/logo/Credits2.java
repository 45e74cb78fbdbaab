/*
 * Scrolling credits canvas. run() moves the text up 3 px every 100 ms until paint finds the last
 * line above mid-screen; it then holds for 2 s. A key press ends it at once with no hold. running
 * is 1 while scrolling and 0 once finished.
 */
package com.pellevel.logo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Credits2 extends Canvas implements Runnable{
	public int running;
	char text[];
	int sleep;
	int width, height, midX, midY, startY;
	public Credits2(String credits) {
		text = new char[credits.length()];
		credits.getChars(0,credits.length(), text, 0);
		// lines are separated by '\0' in the char buffer
		for(int i=0; i<text.length; i++){
			if(text[i]=='\n') text[i]='\0';
		}
		running = 1;
		width = getWidth();
		height = getHeight()+30; 
		midX = width/2; midY = height/2;
		startY = 50;
	}
	protected void paint(Graphics g) {
		if(text==null) return;
		g.setColor(0xffffff);
		g.fillRect(0,0,width,height);
		g.setColor(0x000000);
		int curStart, i=0, curY = startY, textLen=text.length;
		while(i<textLen){
			curY+=16;
			curStart = i;
			while(i<textLen && text[i] != '\0') i++;
			// An empty line nets only 8 px, half the usual 16 already added.
			if(i-curStart==0) curY-=8;
			else if(curY<height){
				if(curY>-16) g.drawChars(text,curStart,i-curStart, midX, curY, Graphics.HCENTER|Graphics.TOP);
				// Reaching the last line sets running to -1, which ends the run loop and makes
				// run() sleep for 2000 ms.
				if(i>=textLen-1 && curY<midY) {
					running=-1; sleep = 2000;
				}
			}
			i++;	
		}
	}
	protected void keyPressed(int keyCode) {
		running = 0;
	}
	public void run() {
		sleep = 0;
		while(running>0){
			startY-=3;
			repaint();
			serviceRepaints();
			try{Thread.sleep(100);}catch(Exception e){}
		}
		if(sleep>0) try{Thread.sleep(sleep);}catch(Exception e){}
		running = 0;
	}
}
