/*
 * High-score table shown as a Form and backed by a RecordStore. Slots 0 to TOPCOUNT-1 hold the
 * ranked scores and names; slot TOPCOUNT holds the player's own best, with iCurPlayer as the
 * player's rank. load or save fills the arrays and form rows. init must run before show or
 * commandAction. newScore inserts a result and opens the name form, and commandAction writes the
 * entered name back and rebuilds the rows.
 */
package com.pellevel.util;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HiScore extends Form implements CommandListener {

    public static final int TOPCOUNT = 4;
    /**
     * The player's rank index; it starts at TOPCOUNT, outside the ranked slots.
     */
    private int iCurPlayer=TOPCOUNT;

    protected String[] siTop= new String[TOPCOUNT+1];
    public int[] topScore=new int[TOPCOUNT+1];
    public Form frmInput = null;
	private Command cmdSave;
    protected Command cmdBack;
    protected RecordStore rms = null;
    protected Display disp;
    private Displayable switchBack;
    private TextField text = null;
    public int iOffsetofRMS;

    public HiScore(int iOffset){
        super(null);
        iOffsetofRMS = iOffset;
    }
    /**
     * Stores little-endian: 0x01020304 at pos becomes 04, 03, 02, 01. byteToint reads the same
     * four bytes back from pos+3 down to pos.
     */
    public static void intTobyte(int i, byte[] b, int pos){
        for(int j=0;j<4;j++){
            b[pos]= (byte) (i&255);
            i=i>>8;
            pos++;
        }
    }
    public static int byteToint(byte[] b, int pos){
        int i=0;
        pos+=3;
        for(int j=0;j<4;j++){
            i=i<<8|(b[pos]&255);
            pos--;
        }
        return i;
    }
    public int save(RecordStore rms, int flag, String[] siScore, int[] iScore) throws RecordStoreException
    {
        int count = iOffsetofRMS;
        int iRecordLength = TOPCOUNT*4+4+4;
        if(this.rms ==null)this.rms =rms;
        else if(rms==null)rms= this.rms;
        if(rms==null) {
            return -1;
        }
        //save scores/names to rms, flag==0 adds new records, otherwise replaces them
        byte[] myBytes = new byte[iRecordLength];
        int offset = 0;
        // flag 0 adopts the caller's arrays and appends their form rows before adding new records;
        // otherwise the current arrays overwrite the records from iOffsetofRMS on.
        if(flag==0){
            topScore=iScore;
            siTop=siScore;
            for(int i=0;i<TOPCOUNT+1;i++) Append(i);
        }
        for(int i=0;i<TOPCOUNT+1;i++){
            intTobyte(topScore[i],myBytes, offset);
            offset+=4;
        }
        intTobyte(iCurPlayer,myBytes, offset);
        if(flag==0) rms.addRecord(myBytes, 0, iRecordLength);
        else rms.setRecord(count,myBytes, 0, iRecordLength);
        for(int i=0;i<TOPCOUNT+1;i++){
            count++;
            try{myBytes = siTop[i].getBytes("UTF-8");
            }catch(Exception e){}
            if(flag==0) rms.addRecord(myBytes, 0, myBytes.length);
            else rms.setRecord(count,myBytes, 0, myBytes.length);
        }
        count++;
        // Returns iOffsetofRMS+6, one past the score record and the five name records. It returns
        // -1 when neither the argument nor the field supplies a store.
        return count;
    }


    public int load(RecordStore rms) throws RecordStoreException {
        int count = iOffsetofRMS;
        byte[] buffer=rms.getRecord(count++);
        if(this.rms ==null)this.rms =rms;
        int i=0,j=0;
        // For a 24-byte record len is 19, so i takes 0, 4, 8, 12 and 16 for five scores and ends
        // at 20 for iCurPlayer.
        int len = buffer.length-1- 4;
        for(; i<len;j++){
            topScore[j]=byteToint(buffer,i);
            i+=4;
        }
        iCurPlayer =byteToint(buffer,i);
        for(i=0; i<TOPCOUNT+1;i++){
            buffer=rms.getRecord(count++);
            try{ siTop[i]=new String(buffer,0,buffer.length,"UTF-8");
            }catch(UnsupportedEncodingException uee){}
            Append(i);
        }
        return count;
    }

    public int newScore(int score) {
        int mf = TOPCOUNT-1;
        // Only a score beating rank TOPCOUNT-1 enters; the method returns 1 if it does, 0
        // otherwise.
        if (score > topScore[mf]) {
            int i;

            if (score > topScore[0]) { // puts into first spot, copy forward
                i = mf;
                while (i>0) {
                    --i;
                    topScore[i+1] = topScore[i];
                    siTop[i+1] = siTop[i];
                }
            }
            else { //puts into lower spot, copy back
                i = mf;
                // Shifts entries down while they are lower. With 100,80,60,40 and a score of 70,
                // the loop stops at 80 and the table becomes 100,80,70,60.
                while (topScore[i] < score) { //find correct spot
                    --i;
                    topScore[i+1]= topScore[i];
                    siTop[i+1]= siTop[i];
                }
                i=i+1;
            }
            topScore[i] = score;
            siTop[i] = siTop[TOPCOUNT];
            // If the new rank is as good as or better than the player's best, the player slot
            // takes the score and the rows from i are rebuilt.
            if (iCurPlayer >= i) {
                topScore[TOPCOUNT] = score;
                iCurPlayer = i;
                reset(i);
            }
            else{	//player's best rank unchanged, only refresh the player line
                delete(TOPCOUNT+1);
                Append(TOPCOUNT);
            }

            show(score);
            return 1;
        }
        return 0;
    }
    private void Append(int i){
        if(i==TOPCOUNT){
            // The player slot adds two form items, a spacer and the player line, so a loaded table
            // holds TOPCOUNT+2 items.
            append("     \n");
            append(new StringBuffer("玩家:").append(iCurPlayer+1).append(". ").append(topScore[TOPCOUNT]).append("   ").append(siTop[TOPCOUNT]).append("\n").toString());
        }
        else {
            StringBuffer buffer = new StringBuffer();
            String txt = Integer.toString(topScore[i]);
            buffer.append(i+1).append(". ").append(txt);
            // Pads score plus name to 14 characters with at least one space: score 1200 and name
            // Bob get 7 spaces.
            int pad = txt.length()+siTop[i].length();
            if(pad<14) pad=14-pad;
            else pad=1;
            for (; pad>0; pad--) {
                buffer.append(' ');
            }
            buffer.append(siTop[i]).append('\n');
            append(buffer.toString());
        }
    }
    public void reset(int i) { //reconstruct display from i
        // Deletes the form items from index i on and re-appends rows i to TOPCOUNT; an i of
        // TOPCOUNT or more leaves the form unchanged.
        if (i<TOPCOUNT) {
            while (super.size()>i) {
                delete(i);
            }
            for (int j = i; j<=TOPCOUNT ; j++ ) {
                Append(j);
            }
        }
    }
    public void init(Display disp,Displayable switchBack){
        super.setTitle("排行榜");
        if(frmInput==null)frmInput = new Form("输入你的名字");
        else frmInput.setTitle("输入你的名字");
        // The Display and the listeners are set only on the first call; later calls just replace
        // switchBack and the commands.
        if(this.disp==null){
            this.disp =disp;
            this.frmInput.setCommandListener(this); this.setCommandListener(this);
        }
        this.switchBack=switchBack;
        // The old commands are removed before new ones are made, so repeated calls do not stack
        // duplicates.
        frmInput.removeCommand(cmdSave);this.removeCommand(cmdBack);
        cmdSave = new Command("保存",Command.BACK, 1);
        cmdBack = new Command("返回",Command.BACK, 1);
        frmInput.addCommand(cmdSave);this.addCommand(cmdBack);
    }
    public void show(int score) {
        while (frmInput.size()>0) frmInput.delete(0);

        String st = Integer.toString(score);
        // The score becomes item 0, and the save command parses it back from there.
        frmInput.append(st);
        text = new TextField("匿称",siTop[TOPCOUNT],6,TextField.ANY);
        frmInput.append(text);
        disp.setCurrent(frmInput);
    }

    public void commandAction(Command cmd, Displayable disp){
        if (cmd==cmdBack) { //back
            if (disp == this) this.disp.setCurrent(switchBack);
            else {
                if (disp == frmInput ) { //copy name and return
                    siTop[TOPCOUNT]=text.getString();
                    if(iCurPlayer<TOPCOUNT) siTop[iCurPlayer]=siTop[TOPCOUNT];
                    reset(iCurPlayer);
                }
                this.disp.setCurrent(this);
            }
        }
        else if(cmd == cmdSave){
            String st = text.getString();
            String score = ((StringItem)frmInput.get(0)).getText();
            int s=Integer.parseInt(score); int curRank;
            // An empty name reopens the input form with the same score.
            if (st.length() == 0) show(s);
            else this.disp.setCurrent(this);

            // Finds the rank holding s, stopping at 0: with 100,80,70,60 and s of 70 it stops at
            // index 2, whose name is replaced.
            for (curRank=TOPCOUNT-1; curRank>0 && topScore[curRank]<s; curRank--) ;
            siTop[curRank] = st;
            if (iCurPlayer == curRank) siTop[TOPCOUNT]=st;

            reset(0);
        }
    }
}
