package lh;

import com.pellevel.logo.AniLogo2003;
import com.pellevel.logo.Credits2;
import com.pellevel.ui.MenuForm;
import com.pellevel.ui.UiCommonInterface;
import com.pellevel.util.HiScore;
import com.pellevel.util.Language;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameLet extends MIDlet implements CommandListener, Runnable, UiCommonInterface
{
	static GameCanvas game;
	static Command cmdReturn;

	public static HiScore frmHiScore = new HiScore(1);
	public static MenuForm lstMnu;

	/**
	 * These values index PROMPT. setMenuItems takes PRMT_START with 6 items for the main menu and
	 * PRMT_RESUME with 2 items for the pause menu, so each group must stay consecutive.
	 */
	public static final int PRMT_START = 0;     
	public static final int PRMT_HI = 1;        
	public static final int PRMT_HELP = 2;    
	public static final int PRMT_ABOUT = 3;    
	public static final int PRMT_LANGUAGE = 4;  
	public static final int PRMT_EXIT = 5;    
	public static final int PRMT_GAME = 6;      
	public static final int PRMT_HELPINFO = 7;  
	public static final int PRMT_RETURN = 8;    
	public static final int PRMT_INPUT = 9;    
	public static final int PRMT_SAVE = 10;     
	public static final int PRMT_COPYRIGHT = 11; 
	public static final int PRMT_RESUME = 13;    
	public static final int PRMT_MAINMENU = 14;  
	public static final int PRMT_LANGUAGEINFO = 15;  
	public static final int PRMT_ABOUTINFO = 16; 
	public static final int PRMT_PRESS = 17;   
	public static final int PRMT_CRIDETS = 18;   
	/**
	 * Passed to Language.init as the number of strings to load.
	 */
	public static final int PRMT_COUNT = 19;	
	public static String PROMPT[];
	public static Display myDisplay;
	static RecordStore recordStore;
	/**
	 * Saved as a single byte, so indexes from 128 to 255 would read back as negative numbers.
	 */
	static int curLang;




	/**
	 * Uses cmdReturn and lstMnu, so NewMenu must have run first.
	 */
	public static void ShowHelp()
	{
		Form frmHlp = new Form(PROMPT[PRMT_HELP]);
		frmHlp.addCommand(cmdReturn);
		frmHlp.setCommandListener(self);
		frmHlp.append(new StringItem(null, PROMPT[PRMT_HELPINFO]));
		myDisplay.setCurrent(frmHlp);
	}


	public static void ShowLang()
	{
		// An IMPLICIT list reports the selection through commandAction. That method detects it
		// only because lstMnu.curMenuItem still equals PRMT_LANGUAGE.
		List lst = new List(PROMPT[PRMT_LANGUAGE], List.IMPLICIT);
		Language lan = new Language();
		lan.init("/text.txt", PRMT_COUNT, curLang);
		for (int i = 0; i < lan.type.length; i++)
			lst.append(lan.type[i], null);
		lst.setCommandListener(self);
		myDisplay.setCurrent(lst);
	}


	public static void ShowAbout()
	{
		Language lan = new Language();
		// Reloads PROMPT for curLang, then joins the vendor, version and info URL from the
		// application properties with the localized lines.
		PROMPT = lan.init("/text.txt", PRMT_COUNT, curLang);
		StringBuffer sb = new StringBuffer(self.getAppProperty("MIDlet-Vendor"));
		sb.append("\nVer. ").append(self.getAppProperty("MIDlet-Version")).append("\nLang.: ");
		sb.append(PROMPT[PRMT_LANGUAGEINFO]);
		sb.append("\nInfo: ").append(self.getAppProperty("MIDlet-Info-URL"));
		sb.append(PROMPT[PRMT_ABOUTINFO]);
		Form frmAbout = new Form(PROMPT[PRMT_ABOUT]);
		frmAbout.addCommand(cmdReturn);
		frmAbout.setCommandListener(self);
		frmAbout.append(new StringItem(null, sb.toString()));
		myDisplay.setCurrent(frmAbout);
	}


	public static void ShowMenu(int defaultMenu)
	{
		lstMnu.curMenuItem = defaultMenu;
		myDisplay.setCurrent(lstMnu);
	}

	public static void ShowPauseMenu(int defaultMenu)
	{
		lstMnuPause.curMenuItem = defaultMenu;
		myDisplay.setCurrent(lstMnuPause);
	}



	/**
	 * index is the PRMT value of the chosen item.
	 */
	public void SwitchBack(int index)      
	{

		switch (index)
		{
		case PRMT_START:
			myDisplay.setCurrent(game);
			game.Restart();
			break;

		case PRMT_HI:
			myDisplay.setCurrent(frmHiScore);
			break;

		case PRMT_HELP:
			ShowHelp();
			break;

		case PRMT_ABOUT:
			ShowAbout();
			break;

		case PRMT_LANGUAGE:				
			ShowLang();
			break;

		// game is set at this point, so the thread Start launches takes the shutdown branch of
		// run.
		case PRMT_EXIT:				
			Start();					
			break;

		case PRMT_RESUME:				
			GameCanvas.lhonPause();
			GameCanvas.Game_Status = GameCanvas.GAME_START;
			myDisplay.setCurrent(game);
			break;

		// Builds a new main menu with a fresh cover and return command rather than reusing the old
		// one.
		case PRMT_MAINMENU:							
			NewMenu();
			ShowMenu(0);
			break;
		default:
			break;
		}
	}

	public static MenuForm lstMnuPause = null;

	/**
	 * Composes the pause cover from the background and the pause image. The menu shows PRMT_RESUME
	 * and PRMT_MAINMENU.
	 */
	public static void NewMenuPause() {
		Image letImgPause = GameCanvas.SetCoverImage(GameCanvas.background, GameCanvas.imgPause);
		lstMnuPause = new MenuForm(60, 16, letImgPause);
		lstMnuPause.setMenuItems(0, PROMPT, PRMT_RESUME, 2);
		lstMnuPause.ftColor = 0;
		lstMnuPause.setMenuListener(self);
	}

	public static void NewMenu()
	{
		Image letImgMenu = GameCanvas.SetCoverImage(GameCanvas.background, GameCanvas.background1);
		lstMnu = new MenuForm(18, 16, letImgMenu);
		lstMnu.setMenuItems(0, PROMPT, PRMT_START, 6);
		lstMnu.setMenuListener(self);
		lstMnu.ftColor = 0;
		// Recreated here so its label follows the current language. The high score form returns to
		// this new menu.
		cmdReturn = new Command(PROMPT[PRMT_RETURN], Command.BACK, 2);
		frmHiScore.init(myDisplay, lstMnu);
	}



	/**
	 * The pause menu is not rebuilt here; only NewMenuPause builds it.
	 */
	public static void SwitchLangto(int newLang)
	{
		curLang = newLang;
		Language lan = new Language();
		PROMPT = lan.init("/text.txt", PRMT_COUNT, curLang);
		NewMenu();
	}


	static void Init()
	{
		SwitchLangto(curLang);
	}

	public static int checkHiScore(int score)
	{
		int r;
		// A ranked score shows the name form; any other goes straight to the menu.
		if ((r = frmHiScore.newScore(score)) == 0)
			ShowMenu(0);

		return r;
	}

	public static void CloseData()
	{
		// A close error is ignored, and the field is still cleared so the next open starts fresh.
		if (recordStore != null)
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch (RecordStoreException e){}
				recordStore = null;
		}
	}


	/**
	 * Returns true only when an existing "LH" store was read. frmHiScore.load returns the id of
	 * the record whose first byte holds curLang. If the store is missing, it is created and filled
	 * by Save(0), and the method returns false.
	 */
	protected static boolean ResetData()
	{
		try
		{
			recordStore = RecordStore.openRecordStore("LH", false);
			int id = frmHiScore.load(recordStore);
			byte[] dataBuf = recordStore.getRecord(id);
			curLang = dataBuf[0];

			return true;
		}
		catch (RecordStoreNotFoundException rse)
		{
			// first run: create the store with default data
			CloseData();
			try
			{
				recordStore = RecordStore.openRecordStore("LH", true);
				Save(0);
			}
			catch (RecordStoreException e){}               
		}
		catch (RecordStoreException e){}
		return false;
	}


	/**
	 * Mode 0 appends the language record after the default scores, for a new store. Any other mode
	 * overwrites the record id returned by frmHiScore.save. For example, curLang 2 is stored as
	 * the byte array {2}.
	 */
	protected static void Save(int mode)
	{
		try
		{
			String st[] = { "DEL", "MAG", "AGU", "GUS", "AAA" };
			int data[] = { 0, 0, 0, 0, 0 };
			int id = frmHiScore.save(recordStore, mode, st, data);
			byte[] tmp = new byte[1];
			if (mode == 0)     
			{
				tmp[0] = (byte) curLang;
				recordStore.addRecord(tmp, 0, tmp.length);
			}
			else
			{
				tmp[0] = (byte)curLang;
				recordStore.setRecord(id, tmp, 0, tmp.length);
			}
		}
		catch (RecordStoreException e){}
		}


	/**
	 * A missing or empty property yields 0. A non-numeric value throws NumberFormatException.
	 */
	protected static int getProperty(String para)
	{
		para = self.getAppProperty(para);
		if (para != null && para.length() > 0)
			return Integer.parseInt(para);
		return 0;
	}


	protected void startApp() throws MIDletStateChangeException
	{
		// startApp can run again after a pause, so setup happens only on the first call.
		if (self == null)
		{
			self = this;
			myDisplay = Display.getDisplay(this);
			Start();
		}
	}


	public void run()
	{
		if (game == null)
		{
			AniLogo2003 logo = new AniLogo2003();
			myDisplay.setCurrent(logo);
			logo.run();

			game = new GameCanvas();
			// The property gives the default language, and ResetData then replaces it with the
			// saved byte if a store exists, so this order matters.
			curLang = getProperty("APP-DefaultLang");
			ResetData();
			game.Init();
			Init();
			lstMnu.setMenuItems(1, PROMPT, PRMT_COPYRIGHT, 2);
			lstMnu.startY = GameCanvas.COPYRIGHTY;
			lstMnu.ftColor = 0;
			try
			{
				Image gameCover = GameCanvas.SetCoverImage(GameCanvas.background, Image.createImage("/res/cr.png"));
				lstMnu.imgBackground=gameCover;
				lstMnu.curMenuItem = -1;
				myDisplay.setCurrent(lstMnu);
				gameCover = null;
			}
			catch (Exception e){}
			AniLogo2003.Sleep(1600);
			NewMenu();
			ShowMenu(0);
		}
		else
		{
			// The credits run before anything is saved. Clearing game and the canvas thread comes
			// before notifyDestroyed.
			Credits2 crd = new Credits2(PROMPT[PRMT_CRIDETS]);
			myDisplay.setCurrent(crd);
			crd.run();
			Save(1);
			CloseData();
			GameCanvas.thisthread = null;
			game = null;
			notifyDestroyed();
		}
	}


	public static void Start()
	{
		// run() blocks on the logo, the sleeps and the credits, so it runs on its own thread and
		// not on the caller's.
		Thread updateThread = new Thread(self);
		updateThread.start();
	}


	protected void pauseApp()
	{
	}


	protected void destroyApp(boolean unconditional)
	{
	}
 
	public static int soundFlag = 0;
	/**
	 * Any command that arrives while the main menu's item is PRMT_LANGUAGE is treated as a
	 * language list selection.
	 */
	public void commandAction(Command c, Displayable s)
	{
		if (lstMnu.curMenuItem == PRMT_LANGUAGE)
		{
			List lst = (List) s;
			soundFlag = lst.getSelectedIndex();
			ShowMenu(0);
		}
		else if (c == cmdReturn)
		{
			ShowMenu(0);
		}

	}


	/**
	 * Set once in startApp. The static methods use it as their listener and to read application
	 * properties.
	 */
	static GameLet self;

}
