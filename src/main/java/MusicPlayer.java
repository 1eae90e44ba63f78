/*
 * Reads a numbered settings resource and turns its entries into static audio, timer, orientation
 * and display options. It then plays sounds and answers timing and orientation checks from those
 * options. loadInfFile stores each line under the number before its first comma.
 * processInfVariables then reads fields by entry number and comma position through getField and
 * getToken, after which the table is dropped. prepareSounds must run after loadInfFile, because
 * the formats and enable flags it uses come from there; it builds the file names, MIME types and
 * players that playSound uses. playSound either plays one tone or starts player slot 0, and the
 * loaded flags decide how it stops, releases and reloads players.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {


    /**
     * Maps each entry number, as an Integer, to its whole line with the key included. It is
     * non-null only while loadInfFile is processing, so at any other time the accessors below
     * return their absent values.
     */
    private static Hashtable infEntries;


    public static boolean musicOn;
    public static boolean vibrateOn;
    public static boolean timerEnabled;
    private static int timerIntervalMs;

    public static boolean hasVolume;
    public static int volumeDefault; //volume default
    public static int volumeMax; //volume max
    public static boolean hasToneTable;
    public static boolean loopMusic;
    public static boolean musicEnabled;
    private static int midiFormat;
    public static boolean sfxEnabled;
    private static int sfxFormat;

    private static boolean useTones;
    private static int toneMinFreq;
    private static int toneMaxFreq;
    private static int toneMinDuration;
    private static int toneMaxVolume;

    private static boolean useVolumeControl;
    private static int volumeLevel;

    private static boolean prefetchEnabled;
    private static boolean realizeEnabled;
    private static boolean deallocateEnabled;
    private static boolean singlePlayer;
    private static boolean closeEnabled;
    private static boolean stopBeforePlay;

    private static boolean orientationEnabled;
    private static boolean portraitMode;
    private static boolean landscapeMode;

    /**
     * One row per numbered token of entry 41, each row read from a colon-separated list; a row
     * with no token stays null.
     */
    public static int[][] toneTable = new int[19][];
    private static int[] toneIndexes = null;


    public static boolean keyRepeat;

    public static int scaleFactor = 1024;
    public static boolean wrapText = false;
    public static boolean autoScroll = false;
    public static int fadeTime = -2;
    public static boolean fullScreen = false;
    public static boolean showHelp = false;
    public static boolean ignoreErrors = false;
    public static int frameRate = 75;
    public static boolean debugOutput = false;
    public static int highlightColor = -1;

    /**
     * In single-player mode this holds one shared slot; otherwise it holds one slot per file name.
     */
    private static Player[] players;

    private static String[] fileNames;
    private static String[] mimeTypes;
    private static boolean[] isSfx;
    /**
     * The file that slot 0 holds in single-player mode, or -1 when the slot must be reloaded.
     */
    private static int currentPlayer = -1;
    /**
     * The volume applied through VolumeControl before each start; prepareSounds copies it from
     * entry 74.
     */
    private static int playVolume = 100;

    // pairs of file extension and MIME type
    private final static String[] mediaTypes = {"mid","audio/midi", "wav","audio/x-wav", "amr","audio/amr", "mp3","audio/mpeg"};

    private static long lastTickTime = 0;
    private static long elapsedTime = 0;
    private static boolean tickPending = false;


    // true when the screen orientation does not match the configured one
    private static boolean wrongOrientation = false;

    /**
     * Token 0 is the entry number itself, so this is true whenever the table is loaded and the
     * entry is present.
     */
    private static boolean hasField (final int type,final int flag) {
        if(infEntries==null)
            return false;
        final String s;
        if ( (s=getField(type,0)) != null) {
            if(s.equals(""))
                return false;
            else
                return true;
        }
        else
            return false;
    }

    /**
     * -999 stands for an unloaded table, a missing entry or token, or an empty token. Text that is
     * not a number throws NumberFormatException, which reaches loadInfFile's handler and makes it
     * return false.
     */
    private static int getInt(final int type,final int flag) {
        if(infEntries==null)
            return -999;
        final String s;
        if ( (s=getField(type,flag)) != null) {
           if(s.equals(""))
               return -999;
           else
               return Integer.parseInt(s);
        }
        else
            return -999;
    }

    /**
     * A one-entry cache of the last line looked up, so several reads of one entry's tokens in a
     * row need a single table lookup. A miss resets the key so that the next call looks up again.
     */
    private static int cachedKey=-1;
    private static String cachedLine;

    private static String getField(final int type,final int flag) {
        if(infEntries==null)
            return null;
        if(cachedKey!=type){
            cachedLine=(String)infEntries.get(new Integer(type));
            if(cachedLine==null){
                cachedKey=-1;
                return null;
            }
            else{
            cachedKey=type;
            }
        }

        return getToken(cachedLine, flag, ',');
    }



/**
 * Token n is the text between the n-th and (n+1)-th separator, trimmed. For "21, 80, 100" with
 * ',', token 0 is "21", token 2 is "100" and token 3 is null. Trimming also removes a trailing
 * carriage return left on a line's last token.
 */
private static String getToken(final String s, final int number, final char ch) {

    int pos=-1;
    // skip the separators in front of the wanted token
    for(int count=0; count < number; count++) {
        if( (pos= s.indexOf( ch,pos+ 1)) == -1 )
            return null;
    }
    final int next= s.indexOf(ch , pos + 1);
    if(next==-1) {
        return s.substring(pos + 1).trim();
    }
    else {
        return s.substring(pos + 1, next).trim();
    }
}

    /**
     * Reads entries one at a time by number. Where an entry is present, its later comma tokens
     * supply the values, and absent numeric tokens become -999. It runs inside loadInfFile's try
     * block while infEntries is set.
     */
    private static void processInfVariables()
    {
        System.out.println("processInfVariables");
        boolean r0, r1, r2, r3;
        boolean b1, b2, b3, b4;
        int i1, i2, i3;

        r0 = hasField(1,0);
        r1 = hasField(2,0);
        i1 = getInt(2,1);
        musicOn=r2 = hasField(3,0);

        r3 = hasField(11,0);
        timerEnabled=r3;
        timerIntervalMs=getInt(11,1);
        r3 = hasField(12,0);

        vibrateOn=r3 = hasField(13,0);

        hasVolume=b1 = hasField(21,0);

        volumeDefault=i1=getInt(21,1);

        volumeMax=i2=getInt(21,2);

        b2 = hasField(23,0);

        i3 = getInt(23,1);

        b3 = hasField(245,0);

        hasToneTable=b3 = hasField(41,0);

        // Tone table
        if(b3)
        {
            for(int i=0;i<toneTable.length;i++)
            {
                String token;
                if((token=getField(41,i+1))!=null)
                {
                    // Counts the colon-separated values first so that the row is sized exactly.
                    // The token "60:120" gives the row {60, 120}; an empty token still counts as
                    // one value and becomes -999.
                    int count=0;
                    while(getToken(token,count,':')!=null) count++;
                    if(count>0)
                    {
                        toneTable[i]=new int[count];
                        for(int j=0;j<toneTable[i].length;j++)
                        {
                            String tok=getToken(token,j,':');
                            try
                            {
                                toneTable[i][j]=Integer.parseInt(tok);
                            }
                            catch(NumberFormatException e2)
                            {
                                toneTable[i][j]=-999;
                            }
                        }
                    }
                }

            }
        }


        b4 = hasField(228,0);
        if(b4) {
           int type=228;
           int count=0;
           String token =null ;
           // Counts tokens until getField returns null, including token 0; the last post-increment
           // takes the count one further, so it ends two past the list's length.
           while( (token=getField(type,count++))!=null ) {
               ;
           }
           // Removes token 0 and that increment; the indexes are then read from tokens 1..count.
           count -= 2;
           int l_count = count;
           // For the line "228,5,7", tokens 0 to 2 exist and the loop ends with count 4; after the
           // subtraction, toneIndexes is {5, 7}.
           toneIndexes= new int[count];
           for(int k=0;k < l_count;k++) {
               toneIndexes[k]=getInt(type, k+1);
           }
        }
        loopMusic=b3 = hasField(42,0);

        b4 = hasField(60,0);

        b4 = hasField(61,0);
        musicEnabled=b4;
        midiFormat=getInt(61,1);

        b4 = hasField(63,0);
        sfxEnabled=b4;
        sfxFormat=getInt(63,1);

        b4 = hasField(68,0);
        useTones=b4;
        toneMinFreq=getInt(68,1);
        toneMaxFreq=getInt(68,2);
        toneMinDuration=getInt(68,3);
        toneMaxVolume=getInt(68,4);

        b4 = hasField(73,0);

        b4 = hasField(74,0);
        useVolumeControl=b4;
        volumeLevel=getInt(74,1);

        b4 = hasField(76,0);

        b4 = hasField(77,0);
        prefetchEnabled=b4;

        b4 = hasField(78,0);
        realizeEnabled=b4;

        b4 = hasField(79,0);
        deallocateEnabled=b4;

        b4 = hasField(80,0);
        singlePlayer=b4;

        b4 = hasField(81,0);
        closeEnabled=b4;

        b4 = hasField(82,0);
        stopBeforePlay=b4;

        b4 = hasField(83,0);

        b4 = hasField(102,0);

        b4 = hasField(201,0);

        b4 = hasField(202,0);

        b4 = hasField(203,0);

        b4 = hasField(227,0);

        b4 = hasField(131,0);
        orientationEnabled=b4;
        // Token 1 of entry 131 selects the required orientation, 1 for portrait and 2 for
        // landscape. Any other value leaves both false, and checkOrientation then keeps its last
        // result.
        portraitMode= getInt(131,1)==1;
        landscapeMode= getInt(131,1)==2;


        getInt(131,1);

        keyRepeat = hasField(208,0);

        b4 = hasField(225,0);

        b4 = hasField(253,0);

        b4 = hasField(262,0);

        b4 = hasField(266,0);

        b4 = hasField(240,0);

        hasField(280,0);

        hasField(281,0);

        hasField(282,0);

        if(b4=hasField(283,0))
        i1=getInt(283,1);

        hasField(286,0);

        hasField(287,0);

        if(b4=hasField(290,0))
        i1=getInt(290,1);

        if(b4=hasField(302,0))
        i1=getInt(302,1);

        hasField(301,0);

        if(b4=hasField(303,0))
        ;


        // Without entry 320 the factor is reset to 1024; the display options below keep their
        // defaults when their entries are absent.
        if((b4 = hasField(320,0)))  //scale factor
            scaleFactor = getInt(320,1);
        else
            scaleFactor=1024;

        wrapText = hasField(338,0);

        autoScroll = hasField(339,0);

        if((b4 = hasField(340,0)))
            fadeTime = getInt(340,1);

        if((b4 = hasField(341,0)))
            fullScreen = true;

        if((b4 = hasField(342,0)))
            showHelp = true;

        if((b4 = hasField(343,0)))
            ignoreErrors = true;

        if((b4 = hasField(344,0)))
            frameRate = getInt(344,1);

        if((b4 = hasField(345,0)))
            debugOutput = true;

        // Stays -1 unless entry 359 is present; ListView draws its highlight band only for values
        // of 0 or more.
        if((b4 = hasField(359,0)))
           highlightColor = getInt(359,1);




    }

    public static boolean loadInfFile()
    {
        // Class.getResourceAsStream resolves a name that starts with '/' from the root of the
        // resources, not relative to the class's package; the class here is String's.
        String name="/boxal.inf";
        try {
        final Class thisClass = name.getClass();
        
        final InputStream inputStream = thisClass.getResourceAsStream(name);
        if (inputStream == null) {
            System.out.println("no stream");
            return false;
        }
        
         
        int i;
        char c;
        try {
            final StringBuffer stringBuffer = new StringBuffer();
            infEntries = new Hashtable();
            // The end of the file also ends a last line that has no newline.
            while ((i = inputStream.read()) != -1 || stringBuffer.length() > 0) {
                // Bytes are taken one at a time as chars, without any character decoding.
                if ((c = (char)i) == '\n' || i == -1) {
                
                    final String string = stringBuffer.toString();
                    int index;
                    // A line with no comma uses all but its last character as the key, which drops
                    // the carriage return from a CRLF line. A key that does not parse, such as an
                    // empty line's, throws and ends loading with false.
                    if ((index = string.indexOf(',')) == -1)
                        index = string.length() - 1;
                    final int number = Integer.parseInt(string.substring(0, index));
                    // A later line with the same number replaces an earlier one.
                    infEntries.put(new Integer(number), string);
                    // The buffer is cleared so the next line starts empty.
                    stringBuffer.delete(0, stringBuffer.length());
                }
                else
                	stringBuffer.append(c);
            }
            inputStream.close();
            // Variables are read only once the whole file is stored, and the table is dropped
            // afterwards, so the getters report nothing after loading ends.
            processInfVariables();
            infEntries = null;
        } catch (Exception exception) {
            // Catches failures from key parsing and from processInfVariables, and closes the
            // stream in this path as well.
            inputStream.close();
            System.out.println(exception.toString());
             return false;
        }
        return true;
        }
        catch(Exception e){
                System.out.println(e.toString());
                 return false;
        }
    }



    /**
     * Appends the configured extension to each name (sfx or music by sfx[i]), normalises the names
     * to absolute resource paths, picks MIME types and creates the players. Both arrays are kept and
     * changed in place, so both must be the same length.
     */
    public static void prepareSounds(String[] names,final boolean[] sfx)
    {
        // Music names get ".amr" for midiFormat 2 and ".mid" otherwise; sfx names get the
        // extension for sfxFormat 2 to 4 and ".mid" otherwise.
        String midiExt=".mid";
        String sfxExt =".mid";

        switch(midiFormat)
        {
            case 0:
                midiExt=".mid";
                break;
            case 1:
                midiExt=".mid";
                break;
            case 2:
                midiExt=".amr";
                break;
            case 3:
                break;
            default:
                break;
        }

        switch(sfxFormat)
        {
            case 0:
                sfxExt=".mid";
                break;
            case 1:
                sfxExt=".mid";
                break;
            case 2:
                sfxExt=".wav";
                break;
            case 3:
                sfxExt=".amr";
                break;
            case 4:
                sfxExt=".mp3";
                break;
            default:
                break;
        }
        for(int i=0;i<names.length;i++)
        {
        if(names[i] != null)
           {
            if(sfx[i])

           names[i]=names[i]+sfxExt;
           else
           names[i]=names[i]+midiExt;
            }

        }



        playVolume=volumeLevel;

        try
        {
        //make permanent copies of arrays
        fileNames=names;
        isSfx=sfx;

        for(int i=0;i<fileNames.length;i++)
        {
        // Empty names become null, and the rest get a leading '/' so that loadPlayer's
        // getResourceAsStream reads them from the resource root.
        if(fileNames[i]!=null&&fileNames[i].length()<1)
            fileNames[i]=null;

        if(fileNames[i]!=null&&fileNames[i].charAt(0)!='/')
             fileNames[i]="/"+fileNames[i];

             // Names in a disabled category are set to null, so no player is made for them.
             if(isSfx!=null)
             {
             if(!isSfx[i]&&!musicEnabled)
                  fileNames[i]=null;

             if(isSfx[i]&&!sfxEnabled)
                  fileNames[i]=null;


             }

        }
        // When tones are in use, no MIME types or players are made and players stays null.
        if (useTones) return;
        mimeTypes=new String[fileNames.length];
                int x1;
                // sfxFormat 1..4 maps to index 0..3 in mediaTypes (mid, wav, amr, mp3); indexes 0..2
                // here cause sfx files to be renamed to that format, and format 0 or none keeps the
                // type found.
                int defaultSfxMimeType = sfxFormat - 1; 
                for(int i=0;i<mimeTypes.length;i++)
                {
                 if(fileNames[i]!=null)
                 {
                 String lowerName=fileNames[i].toLowerCase();

                    // With sfxFormat 2, the sfx name "/hit.mid" matches "mid" at position 5 and
                    // becomes "/hit.wav" with type audio/x-wav. A music name keeps the type its
                    // extension matched, and a name with no listed extension keeps a null MIME
                    // type.
                    for(int k=0; k < mediaTypes.length/2; k++) {

                    // Matches the extension anywhere in the lower-cased name, so the last listed
                    // type found wins.
                    if((x1=lowerName.indexOf(mediaTypes[k<<1]))>-1)
                      if (isSfx == null || !isSfx[i] || defaultSfxMimeType >= 3 || defaultSfxMimeType < 0 || !sfxEnabled)  {  
                          mimeTypes[i]=mediaTypes[(k<<1)+1];
		      }
                      else {
                      	fileNames[i]=fileNames[i].substring(0, x1)+mediaTypes[defaultSfxMimeType << 1];
                      	mimeTypes[i]=mediaTypes[(defaultSfxMimeType << 1)+1];
		      }
		 
                 }
                 
                }
            }

        // In single-player mode playSound fills the one slot when it is first needed. Otherwise
        // each file is loaded now, and a failed load leaves its slot null.
        if(singlePlayer)
            {
                players=new Player[1];
            //this will be loaded only when first sound is required
            }
        else
            {
                players=new Player[fileNames.length];
                for(int i=0;i<players.length;i++)
                {
                    loadPlayer(i);
                }
            }




        }
        catch(Exception e)
        {
           // An exception ends preparation and skips the remaining steps, which can leave players
           // null.
           System.out.println(e.toString());
           return;
        }
    }


    /**
     * Creates the player for file i into slot i, or slot 0 in single-player mode. A load failure
     * is only logged, so the slot stays null.
     */
    private static void loadPlayer(int i)
    {

        System.out.println("---> "+i+"< loaded");
        int p;
        // p is the slot to fill: i itself, or 0 when one player is shared.
        p=i;
        if(useTones) return;

        if(singlePlayer)
            p=0;

        if(fileNames[i]==null) return;

        try
        {
        System.out.println("filename: "+fileNames[i]+" mime "+mimeTypes[i]);
        // Manager.createPlayer throws when the stream is null, for instance when the resource is
        // not found, and the handler below logs that.
        InputStream inputMusic = fileNames[i].getClass().getResourceAsStream(fileNames[i]);
        players[p]=Manager.createPlayer(inputMusic,mimeTypes[i]);
        }
        catch(Throwable e)
        {
            System.out.println("unable to load "+fileNames[i]+"mime "+mimeTypes[i]);
            e.printStackTrace();
        }
    }

    public static void playSound(final int index,final int flag)
    {
        // Settings.soundEnabled gates all playback, tones and players alike.
        if (!Settings.soundEnabled) return;
        try
        {
        if(useTones)
        {
            // Manager.playTone takes a MIDI note number, a duration in milliseconds and a volume
            // from 0 to 100; the defaults here are adjusted only by the limits from entry 68.
            int volume=70; //default
            int duration=120;
            int note=50; //default
            // Tone limits read as -999 when entry 68 lacks them; a missing upper limit is not
            // applied, and the lower ones never pull a value down.
            if(toneMaxFreq != -999 && note > toneMaxFreq) note=toneMaxFreq;
            if(note < toneMinFreq) note=toneMinFreq;

            if(duration < toneMinDuration) duration=toneMinDuration;
            if(toneMaxVolume != -999 && volume > toneMaxVolume) volume=toneMaxVolume;
            try
            {
            Manager.playTone(note,duration,volume);
            }
            catch(Exception e1)
            {
            }
        }
        else
        {
             // players is null until prepareSounds has built it, and it stays null in tone mode.
             if(players== null) //check if specified player exist
            {
                return;
            }


            // only the first player is ever played
            if(isSfx!=null)
            {
                if(!isSfx[0]&&!musicEnabled)
                    {
                    System.out.println("music is OFF");
                    return;
                    }

                if(isSfx[0]&&!sfxEnabled)
                    {
                        System.out.println("sfx is OFF");
                        return;
                    }
            }


            // Before a new start, the player in slot 0 is muted, stopped if it is running,
            // optionally deallocated and, in single-player mode with closing on, closed and
            // dropped.
            VolumeControl volumeControl = null;
            if (stopBeforePlay) {
                 if (!useTones && players != null) {
                    int i = 0;
                    if (singlePlayer) {
                        i = 0;
                        currentPlayer = -1; //to force load
                    }
                    if (players[i] != null) {
                        if (useVolumeControl) {
                            try {
                                if ((volumeControl = (VolumeControl)players[i].getControl("javax.microedition.media.control.VolumeControl")) != null) {
                                    volumeControl.setLevel(0);
                                }
                            }
                            catch (Exception e) {}
                        }


                        try {
                            boolean playing = false;
                            checkState:
                            {
                                if (!useTones) {
                                    if (players != null) {
                                        int n = i;
                                        if (singlePlayer) {
                                            n = 0;
                                            if (currentPlayer != n) {
                                                break checkState;
                                            }
                                        }
                                        if (null != players[n]) {
                                            final Player player = players[n];
                                            // only a running player is stopped
                                            if (player.getState() == Player.STARTED) {
                                                playing = true;
                                            }
                                        }
                                    }
                                }
                            }
                            if (playing) {
                                players[i].stop();
                            }
                            if (deallocateEnabled) {
                                players[i].deallocate();
                            }
                            if (singlePlayer && closeEnabled) {
                                players[i].close();
                                players[i]=null; //release memory
                                currentPlayer = -1;
                            }
                        }
                        catch (Exception e) {}

                    }
                 }
            }
              // In single-player mode, slot 0 is reopened from file 0 unless it is still open and
              // closing is off; currentPlayer records what the slot holds.
              int index2 = 0;

            //play music now
            if(singlePlayer)
            {
                //reload player if other file already opened
                //or prev closed
                if(currentPlayer==index2&&!closeEnabled)
                    ; //already open
                else
                {
                    // the player it replaces is closed, so none is left open
                    if(players[index2]!=null)
                    {
                        players[index2].close();
                        players[index2]=null;
                    }
                    loadPlayer(index2);
                }
                currentPlayer=index2;
            }

            // A failed load leaves the slot null, and playback is then skipped without a message.
            if(players[index2]==null) return; //failed to load

            // Calling realize and prefetch here is optional, because start carries out any of
            // those steps that are still pending.
            if (realizeEnabled) {
                players[index2].realize();
            }
            if (prefetchEnabled) {
                players[index2].prefetch();
            }



            volumeControl = null;
            if (useVolumeControl) {
                try {
                    if ((volumeControl = (VolumeControl)players[index2].getControl("javax.microedition.media.control.VolumeControl")) != null) {
                        volumeControl.setLevel(playVolume);
                    }
                }
                catch (Exception e) {}
            }
            // A loop count of 1 plays the sound once per call.
            players[index2].setLoopCount(1);
            players[index2].start();

            }
        }
        catch(Throwable e)
        {
            // Any error in the play path, including one from start or setLoopCount, is only
            // logged.
            System.out.println("play error: "+e.toString());
        }

    }

    /**
     * Returns false whenever the timer is off. The first call only records the time and returns
     * false. Later calls return true once more than timerIntervalMs has passed since the last
     * mark, and then reset the mark. With an interval of 1000, a call 1200 ms after the first
     * returns true, and the next true needs another 1000 ms.
     */
    public static boolean checkInterval() {
        if(timerEnabled) {

        if (lastTickTime == 0) {
            tickPending = false;
            lastTickTime = System.currentTimeMillis();
        } else {
            elapsedTime = System.currentTimeMillis() - lastTickTime;
            if (elapsedTime > timerIntervalMs) {
                lastTickTime = System.currentTimeMillis();
                return true;
            }
        }
        tickPending = false;
        }
        return false;
    }

         // check for orientation
        public static boolean checkOrientation(final Canvas canvas) {

            if(orientationEnabled)
            {
        	
            boolean currentOrientation;
            // A square screen counts as landscape, since only a width less than the height counts
            // as portrait.
            if(canvas.getWidth() < canvas.getHeight()) currentOrientation=true;
            else currentOrientation=false;
            // The flag changes only when one mode is configured; with neither mode it keeps its
            // previous value, which starts as false.
            if(currentOrientation==false&&portraitMode||currentOrientation==true&&landscapeMode)
            {
                wrongOrientation=true;
            }
            else
            if(currentOrientation==true&&portraitMode||currentOrientation==false&&landscapeMode)
            {
                wrongOrientation=false;
            }

            return wrongOrientation ;
            }
            else
               return false;
        }
}
