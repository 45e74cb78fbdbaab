package com.pellevel.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Language {
	public String[] text;
	/**
	 * Text lines for each language follow the header lines in language order, MAX_IDS per
	 * language.
	 */
	public String[] type;  //language names read from the '*' header lines
	public int MAX_IDS;
	public int curLan=-1;
	byte[] byBuffer;
	private byte[] source; //the file as loaded; setLanguage starts again from it
	private int len;

	public static byte[] loadResource(String resNamePath) {
		byte[] data=null;byte[] buf=new byte[1024];
		try{
			InputStream is = buf.getClass().getResourceAsStream(resNamePath);
		
			// The stream is read once to find its length, then opened again to read it whole.
			int curNum=0, totalNum=0;do{
			curNum = is.read(buf);
			if(curNum>0) totalNum+=curNum;
		}while (curNum> 0);
		is.close();	
		
		is = buf.getClass().getResourceAsStream(resNamePath);
		data = new byte[totalNum];
		int off=0;
		while(off<totalNum && (curNum=is.read(data,off,totalNum-off))>0) off+=curNum;
		is.close();
		}catch (IOException e){ e.printStackTrace();System.out.println(e.getMessage()); return null;}
		return data;
	}
	
	public String[] init(String fileName,int maxCount,int deflanguage) {
		byBuffer=loadResource(fileName);
		source=new byte[byBuffer.length]; System.arraycopy(byBuffer,0,source,0,source.length);
		MAX_IDS = maxCount;
		text=new String[MAX_IDS];
		len=byBuffer.length;
		byte val ;
		int i=0, c=0, j, n=0;
		while(i<len){
			// The header ends at the first line not starting with '*'.
			if(byBuffer[i++]!='*') break;
			j=i; //start index;
			c=0;
			while(i<len){
				if((val=byBuffer[i++])=='\n') break;
				else if(val!='\r') c++;
			}
			try {
				text[n++]=new String(byBuffer,j,c,"UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				System.out.println(e);
			}
		}
		// Header names go through text[0..n-1] first, so n must not exceed maxCount; setLanguage
		// overwrites them.
		type = new String [n]; for(i=0; i<n;i++) type[i]=text[i];
		setLanguage(deflanguage);
		return text;
	}
	public void setLanguage(int lan) {
		if(lan<0 || lan ==curLan) return;
		curLan = lan;
		len=source.length; System.arraycopy(source,0,byBuffer,0,len);
		int i=0,j=0, k=0;
		// skip the header lines
		while(k<type.length){
			while(byBuffer[i++]!='\n');
			k++;
		}
		// skip the lines of the preceding languages
		j=lan*MAX_IDS;
		k=0;
		while(k<j){
			while(byBuffer[i++] != '\n');
			k++;
		}
		j=0;k=0;
		int c,d,p,m;
		while(k<MAX_IDS) {
			m=i;c=0;
		while(i<len){
			if((d=byBuffer[i++])=='\n')break;
			else if(d!='\r'){
				if(d=='\\'){
					// A backslash followed by n becomes a newline in place; the rest of the buffer
					// shifts left and len shrinks, until the next call copies the source back.
					if(byBuffer[i]=='n'){
						byBuffer[i-1]='\n';
						len--;for(p=i;p<len; p++) byBuffer[p]=byBuffer[p+1];
					}
				}
				c++;
			}
		}
		try {
			text[k]=new String(byBuffer,m,c,"UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		k++;
		}
	}
}
