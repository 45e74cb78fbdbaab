/*
 * Static helpers draw non-negative ints from one shared Random. nextInt(min,max) yields min to
 * max-1; for example, a raw 17 with (5,10) gives 17%5+5 = 7.
 */
package com.pellevel.util;

import java.util.Random;

public class RandInt {
    public static Random rand=new Random();
    public static int getAbsNext(){
        int i=rand.nextInt();
        if(i<0) return -i & Integer.MAX_VALUE;
        return i;
    }
    public static int nextInt(int max){
        int i=rand.nextInt();
        if(i<0) i=-i & Integer.MAX_VALUE;
        return i%max;
    }
    public static int nextInt(int min,int max){
        int i=rand.nextInt();
        if(i<0) i=-i & Integer.MAX_VALUE;
        return i%(max-min)+min;
    }
}
