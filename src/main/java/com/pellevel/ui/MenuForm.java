/*
 * Full-screen vertical menu. setMenuItems selects a window of the string array, and paint draws it
 * centred from startY with the current item outlined. The keypad or game keys move the selection
 * with wrap-around, and firing reports the choice to the UiCommonInterface listener as one int.
 */
package com.pellevel.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuForm extends FullCanvas {
	public int menuId;
	public int WIDTH;
	public int bkColor=0x000000;
	public int ftColor=0xffffff;
	public int curMenuItem;
	UiCommonInterface listener;
	public Image imgBackground=null;
	int startMenuItem, menuItemCount;
	public int startY;
	int lineHeight;
	String[] menuText;
	
	public MenuForm(int sY,int lH, Image img){
		super();
		WIDTH = getWidth();
		startY = sY;
		lineHeight = lH;
		imgBackground = img;
		menuText = null;
	}
	
	public void setMenuListener(UiCommonInterface css){
		listener = css;
	}
	public void setMenuItems(int menuId,String[] menuItems, int startIndex, int maxCount){
		this.menuId = menuId;
		menuText = menuItems;
		startMenuItem = startIndex;
		menuItemCount = maxCount;
		curMenuItem = startIndex;
		repaint();
	}
	
	protected void paint(Graphics g) {
		// When both colours match, no fill is done before the menu is drawn.
		if(bkColor!=ftColor) {
			g.setColor(bkColor);
			g.fillRect(0,0,WIDTH, getHeight());
		}
		g.setColor(ftColor);
		drawMenu(g,imgBackground,WIDTH / 2,startY, menuItemCount,lineHeight, curMenuItem, startMenuItem, menuText);
	}
	
	protected void keyPressed(int keyCode) {
		int ga = getGameAction(keyCode);
		// A negative selection makes every key do nothing.
		if(curMenuItem<0) return;
		if(keyCode==Canvas.KEY_NUM2 || ga==Canvas.UP) {
			curMenuItem--;
			// Wraps around: with start 2 and count 4, moving up from item 2 lands on item 5.
			if(curMenuItem<startMenuItem) curMenuItem = startMenuItem+menuItemCount-1;
			repaint();
		}
		else if(keyCode==Canvas.KEY_NUM8 || ga==Canvas.DOWN){
			curMenuItem++;
			if(curMenuItem>=startMenuItem+menuItemCount) curMenuItem = startMenuItem;
			repaint();
		}
		else if(keyCode==Canvas.KEY_NUM5 || ga==Canvas.FIRE){
			if(listener!=null){
				// Packs the menu id above the item index: menu 2, item 3 gives (2<<8)+3 = 515, so
				// item indexes below 256 decode cleanly.
				listener.SwitchBack((menuId<<8)+curMenuItem);
			}
		}
	}
	protected void drawMenu(Graphics g, Image imgBackground, int x, int y,
            int menuItemCount, int lineHeight, int curMenuItem, int startMenuItem, String[] menuText){
		int endMenuItem = startMenuItem+menuItemCount;
		if(imgBackground!=null) g.drawImage(imgBackground, x, 0, Graphics.TOP | Graphics.HCENTER);
		if(menuText==null) return;
		int curY = y;
		for (int i=startMenuItem; i<endMenuItem; i++ ) {
			g.setColor(ftColor);
			if (i==curMenuItem) {
				drawColorString(g,0xffff00,menuText[curMenuItem],x,curY, Graphics.TOP | Graphics.HCENTER);
			}else{
				g.drawString(menuText[i], x, curY, Graphics.TOP | Graphics.HCENTER);
			}
			curY+=lineHeight;
		}
	}
	/**
	 * Draws the text in the current colour at the eight one-pixel offsets, forming an outline,
	 * then draws it once more in clrEdge at the centre. drawMenu passes ftColor for the outline
	 * and 0xffff00 for the centre.
	 */
	public static void drawColorString(Graphics g, int clrEdge, String text, int x, int y,int anchor) {
		g.drawString(text, x-1, y, anchor);
		g.drawString(text, x+1, y, anchor);
		g.drawString(text, x, y-1, anchor);
		g.drawString(text, x, y+1, anchor);
		g.drawString(text, x-1, y-1, anchor);
		g.drawString(text, x+1, y+1, anchor);
		g.drawString(text, x-1, y+1, anchor);
		g.drawString(text, x+1, y-1, anchor);
		g.setColor(clrEdge);
		g.drawString(text, x, y, anchor);
	}
}
