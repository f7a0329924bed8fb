package com.fenvetec.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.fenvetec.library.net.Network;
import com.fenvetec.library.util.Alert;
import com.fenvetec.library.util.Device;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The view implementation is chosen once, in the constructor, and is not swapped later.
 */
public class GadgetScroll extends Gadget
{
    public GadgetScroll( Map map )
    {
        super( map );

        // Only the exact device string "berlin_bg2_nand" gets the line-by-line static view; every
        // other device string gets the scrolling view.
        if ( Device.getDevice().equals( "berlin_bg2_nand" ) )
            view = new ViewScrollStatic( map );
        else
            view = new ViewScrollDynamic( map );
    }

    /**
     * Typed settings stored through Gadget.Map's get and put, keyed by Key; each setter returns
     * this so calls can be chained, and each no-argument setter restores that key's default.
     */
    public static class Map extends Gadget.Map
    {
        /**
         * Each constant carries its own default; the FILENAME and PATHNAME defaults are read from
         * Global once, when this enum is first initialised, not on each Map construction.
         */
        private enum Key
        {
            BACK_COLOR( Color.BLUE ),
            FILENAME( Global.WIDGET_SCROLL ),
            PATHNAME( Global.getUpdateMethod() ),
            /**
             * The default 4 gives 200 pixels per second in the scrolling view and 15 seconds per
             * line in the static view.
             */
            TEXT_SPEED( 4 ),
            TEXT_COLOR( Color.WHITE ),
            /**
             * 44 is above 20, so setTextSize stores it unchanged.
             */
            TEXT_SIZE( 44 ),
            TEXT_FONT( Typeface.DEFAULT ),
            TEXT_STYLE( Typeface.NORMAL );

            private Object DEFAULT;

            Key( Object DEFAULT )
            {
                this.DEFAULT = DEFAULT;
            }

            private Object getDefault()
            {
                return DEFAULT;
            }
        }

        /**
         * These typefaces are loaded from assets once, when Map is first initialised, so Global's
         * asset manager must already be available then; only setTextType uses them.
         */
        private static final Typeface DROID_SANS =
                Typeface.createFromAsset( Global.getAssetManager(), "fonts/Droid/DroidSans.ttf" );
        private static final Typeface DROID_SANS_BOLD =
                Typeface.createFromAsset( Global.getAssetManager(), "fonts/Droid/DroidSans-Bold.ttf" );
        private static final Typeface DROID_SANS_MONO =
                Typeface.createFromAsset( Global.getAssetManager(), "fonts/Droid/DroidSansMono.ttf" );
        private static final Typeface DROID_SERIF_BOLD =
                Typeface.createFromAsset( Global.getAssetManager(), "fonts/Droid/DroidSerif-Bold.ttf" );
        private static final Typeface DROID_SERIF_BOLD_ITALIC =
                Typeface.createFromAsset( Global.getAssetManager(), "fonts/Droid/DroidSerif-BoldItalic.ttf" );
        private static final Typeface DROID_SERIF_ITALIC =
                Typeface.createFromAsset( Global.getAssetManager(), "fonts/Droid/DroidSerif-Italic.ttf" );
        private static final Typeface DROID_SERIF_REGULAR =
                Typeface.createFromAsset( Global.getAssetManager(), "fonts/Droid/DroidSerif-Regular.ttf" );

        /**
         * System typefaces for each style, used by setTextType when the font name contains none of
         * mono, sans or serif.
         */
        private static final Typeface DEFAULT_BOLD = Typeface.defaultFromStyle( Typeface.BOLD );
        private static final Typeface DEFAULT_BOLD_ITALIC = Typeface.defaultFromStyle( Typeface.BOLD_ITALIC );
        private static final Typeface DEFAULT_ITALIC = Typeface.defaultFromStyle( Typeface.ITALIC );
        private static final Typeface DEFAULT_NORMAL = Typeface.defaultFromStyle( Typeface.NORMAL );

        /**
         * Every key is filled with its default so that a fresh Map never needs a null check in the
         * getters' callers.
         */
        public Map()
        {
            setBackColor();
            setFilename();
            setPathname();
            setTextSpeed();
            setTextColor();
            setTextSize();
            setTextFont();
            setTextStyle();
        }

        /**
         * Each getter casts the stored object; the typed setters are what keep every key holding
         * the matching type.
         */
        public Integer getBackColor()
        {
            return ( Integer ) get( Key.BACK_COLOR );
        }

        public String getFilename()
        {
            return ( String ) get( Key.FILENAME );
        }

        public String getPathname()
        {
            return ( String ) get( Key.PATHNAME );
        }

        public Integer getTextColor()
        {
            return ( Integer ) get( Key.TEXT_COLOR );
        }

        public Typeface getTextFont()
        {
            return ( Typeface ) get( Key.TEXT_FONT );
        }

        public Integer getTextSize()
        {
            return ( Integer ) get( Key.TEXT_SIZE );
        }

        public Integer getTextSpeed()
        {
            return ( Integer ) get( Key.TEXT_SPEED );
        }

        public Integer getTextStyle()
        {
            return ( Integer ) get( Key.TEXT_STYLE );
        }

        public Map setBackColor( Integer color )
        {
            put( Key.BACK_COLOR, color );
            return this;
        }

        public Map setBackColor()
        {
            return setBackColor( ( Integer ) Key.BACK_COLOR.getDefault() );
        }

        public Map setFilename( String filename )
        {
            put( Key.FILENAME, filename );
            return this;
        }

        public Map setFilename()
        {
            return setFilename( ( String ) Key.FILENAME.getDefault() );
        }

        public Map setPathname( String pathname )
        {
            put( Key.PATHNAME, pathname );
            return this;
        }

        public Map setPathname()
        {
            return setPathname( ( String ) Key.PATHNAME.getDefault() );
        }

        public Map setTextColor( Integer color )
        {
            put( Key.TEXT_COLOR, color );
            return this;
        }

        public Map setTextColor()
        {
            return setTextColor( ( Integer ) Key.TEXT_COLOR.getDefault() );
        }

        public Map setTextFont()
        {
            return setTextFont( ( Typeface ) Key.TEXT_FONT.getDefault() );
        }

        public Map setTextFont( Typeface font )
        {
            put( Key.TEXT_FONT, font );
            return this;
        }

        /**
         * Sizes of 20 or below are raised in three steps and larger ones are kept, so the stored
         * size is never below 21: 12 gives 38, 17 gives 44, 19 gives 50, 24 stays 24. A null size
         * throws NullPointerException when it is unboxed for the first comparison.
         */
        public Map setTextSize( Integer size )
        {
            if ( size <= 16 )
                put( Key.TEXT_SIZE, 38 );
            else if ( size <= 18 )
                put( Key.TEXT_SIZE, 44 );
            else if ( size <= 20 )
                put( Key.TEXT_SIZE, 50 );
            else
                put( Key.TEXT_SIZE, size );

            return this;
        }

        public Map setTextSize()
        {
            return setTextSize( ( Integer ) Key.TEXT_SIZE.getDefault() );
        }

        /**
         * The scrolling view multiplies this by 50 to get pixels per second, and the static view
         * divides 60 by it to get seconds per line, so it must be non-zero there.
         */
        public Map setTextSpeed( Integer speed )
        {
            put( Key.TEXT_SPEED, speed );
            return this;
        }

        public Map setTextSpeed()
        {
            return setTextSpeed( ( Integer ) Key.TEXT_SPEED.getDefault() );
        }

        public Map setTextStyle()
        {
            return setTextStyle( ( Integer ) Key.TEXT_STYLE.getDefault() );
        }

        public Map setTextStyle( Integer style )
        {
            put( Key.TEXT_STYLE, style );
            return this;
        }

        /**
         * Picks a style and a typeface from free-form names by case-sensitive substring tests on
         * both strings. Mono is tested before sans, and sans before serif, so a font "sans-serif"
         * with style "bold italic" gets BOLD_ITALIC and DROID_SANS_BOLD. Null arguments throw
         * NullPointerException.
         */
        public Map setTextType( String font, String style )
        {
            // "oblique" counts as italic, and "black" and "heavy" count as bold; a style matching
            // both groups takes the bold-italic branch.
            boolean italic = style.contains( "italic" ) || style.contains( "oblique" );
            boolean bold = style.contains( "bold" ) || style.contains( "black" ) || style.contains( "heavy" );
            boolean bold_italic = bold && italic;

            boolean mono = font.contains( "mono" );
            boolean sans = font.contains( "sans" );
            boolean serif = font.contains( "serif" );

            // In every branch a mono font maps to the same typeface, so for mono only the stored
            // style differs.
            if ( bold_italic )
            {
                setTextStyle( Typeface.BOLD_ITALIC );

                if ( mono )
                    setTextFont( DROID_SANS_MONO );
                else if ( sans )
                    setTextFont( DROID_SANS_BOLD );
                else if ( serif )
                    setTextFont( DROID_SERIF_BOLD_ITALIC );
                else
                    setTextFont( DEFAULT_BOLD_ITALIC );
            }
            else if ( bold )
            {
                setTextStyle( Typeface.BOLD );

                if ( mono )
                    setTextFont( DROID_SANS_MONO );
                else if ( sans )
                    setTextFont( DROID_SANS_BOLD );
                else if ( serif )
                    setTextFont( DROID_SERIF_BOLD );
                else
                    setTextFont( DEFAULT_BOLD );
            }
            else if ( italic )
            {
                setTextStyle( Typeface.ITALIC );

                if ( mono )
                    setTextFont( DROID_SANS_MONO );
                else if ( sans )
                    setTextFont( DROID_SANS );
                else if ( serif )
                    setTextFont( DROID_SERIF_ITALIC );
                else
                    setTextFont( DEFAULT_ITALIC );
            }
            else
            {
                setTextStyle( Typeface.NORMAL );

                if ( mono )
                    setTextFont( DROID_SANS_MONO );
                else if ( sans )
                    setTextFont( DROID_SANS );
                else if ( serif )
                    setTextFont( DROID_SERIF_REGULAR );
                else
                    setTextFont( DEFAULT_NORMAL );
            }

            return this;
        }
    }

    /**
     * Holds the tag expansion shared by both views; it has only static members and is never
     * instantiated.
     */
    private static class ViewScroll
    {
        /**
         * Allows at most one space between the two tag halves, so "<short time>" and "<shorttime>"
         * are both replaced.
         */
        private static final String REGEX = "[ ]?";

        private static final String DATE = "date>";
        private static final String LONG = "<long";
        private static final String SHORT = "<short";
        private static final String TIME = "time>";

        /**
         * Replaces date and time tags with the current values, all taken from the one Date created
         * at the start. The short time and short date follow the Context's user format settings,
         * while the long date uses java.text FULL style in the default locale. Only the three
         * pairings below are replaced; any other pairing, such as "<long time>", stays as literal
         * text. Each test only checks that both halves appear somewhere in the line, and
         * replaceAll then needs the exact pattern.
         */
        private static String getTextTag( String line )
        {
            String text = line;

            Context context = Global.getContext();
            Date date = new Date();

            if ( text.contains( TIME ) && text.contains( SHORT ) )
            {
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat( context );
                String time = timeFormat.format( date );
                text = text.replaceAll( SHORT + REGEX + TIME, time );
            }
            if ( text.contains( DATE ) && text.contains( SHORT ) )
            {
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat( context );
                String date_short = dateFormat.format( date );
                text = text.replaceAll( SHORT + REGEX + DATE, date_short );
            }
            if ( text.contains( DATE ) && text.contains( LONG ) )
            {
                DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.FULL );
                String date_long = dateFormat.format( date );
                text = text.replaceAll( LONG + REGEX + DATE, date_long );
            }

            return text;
        }
    }

    /**
     * Single-line ticker that scrolls its whole text once from the right edge to past the left
     * edge, then rebuilds the text and scrolls again. The cycle is startScroll, then
     * AsyncTaskResume (getText off the UI thread), then setText and resumeScroll, until
     * computeScroll sees the Scroller finish. Dates and feeds are therefore refreshed once per
     * pass.
     */
    public static class ViewScrollDynamic extends TextView
    {
        /**
         * mTextSize is the unscaled size from the map and sets the gap width; DS is the display
         * scale factor; mScrollSpeed is in pixels per second.
         */
        private Scroller mScroller;
        private TextScroll mTextScroll;
        private float mTextSize;
        private float DS;
        private int mScrollSpeed;

        /**
         * mPaused starts true so that the first resumeScroll is not ignored; mPausedX is the
         * scroll x the next pass starts from.
         */
        private boolean mPaused = true;
        private int mPausedX = 0;

        /**
         * Creates a bare view that loads nothing and leaves the speed and sizes at zero; only the
         * Map constructor starts a load.
         */
        public ViewScrollDynamic( Context context )
        {
            super( context );
        }

        public ViewScrollDynamic( Map map )
        {
            super( Global.getActivity() );

            // For example, speed 4 gives 200 pixels per second.
            mScrollSpeed = map.getTextSpeed() * 50;
            mTextSize = map.getTextSize();

            // On the device string "rk3288_box", half the map scale replaces scale times density.
            if ( Device.getDevice().equals( "rk3288_box" ) )
                DS = map.getScale() * 0.5f;
            else
                DS = map.getScale() * map.getDensity();

            setBackgroundColor( map.getBackColor() );                            // View is blue by default
            setEllipsize( null );                                                // ViewScroll is horizontally scrolling
            setGravity( Gravity.CENTER_VERTICAL );                               // ViewScroll is vertically centered
            setKeepScreenOn( true );                                             // Prevent go to sleep mode
            setPadding( 0, -2, 0, 0 );                                           // Fix display alignment
            setSingleLine();                                                     // Disable word wrapping
            setTextColor( map.getTextColor() );                                  // Text is white by default
            setTextSize( ( float ) map.getTextSize() * DS );                     // Text is 44 pixels by default
            setTypeface( map.getTextFont(), map.getTextStyle() );                // Text font is system default
            // The view stays hidden until resumeScroll first runs, so nothing shows before the
            // text has loaded.
            setVisibility( View.INVISIBLE );                                     // Text is not visible

            // mTextScroll stays null until this task's onPostExecute, so startScroll must not run
            // before then.
            new AsyncTaskStart().execute( map.getPathname(), map.getFilename() );
        }

        /**
         * Reads the configured source into raw lines on a background thread, then starts the first
         * pass on the UI thread.
         */
        private class AsyncTaskStart extends AsyncTask<String, Void, List<String>>
        {
            /**
             * A missing network is only logged; the load still runs, since a local file or asset
             * needs no network.
             */
            protected void onPreExecute()
            {
                if ( !Network.isConnectedNetwork() )
                    Alert.debug( "GadgetScroll.AsyncTaskStart.onPreExecute\nError: No network connection is available" );
            }

            /**
             * params must hold the pathname and the filename, in that order, as passed by the
             * constructor.
             */
            protected List<String> doInBackground( String... params )
            {
                String pathname = params[0];
                String filename = params[1];
                List<String> list = new ArrayList<String>();

                // Only the four listed update methods load anything; any other value leaves the
                // list empty.
                switch ( Global.UPDATE_METHOD )
                {
                    // Logs in with the Global credentials, changes to the directory named by this
                    // device's MAC address and reads the file as ASCII lines. An IOException from
                    // any step is logged, and whatever the list held at that point is returned.
                    case Global.UPDATE_METHOD_FTP_CLIENT:
                        String hostname = Global.FTP_HOSTNAME;
                        String username = Global.FTP_USERNAME;
                        String password = Global.FTP_PASSWORD;

                        try
                        {
                            FTPClient ftpClient = new FTPClient();
                            ftpClient.connect( hostname );                                    // Connect to FTP site
                            ftpClient.login( username, password );                            // Login to FTP site
                            ftpClient.setFileType( FTPClient.ASCII_FILE_TYPE );               // Set type to ASCII
                            ftpClient.enterLocalPassiveMode();                               // Allows client to find server

                            ftpClient.changeWorkingDirectory( Network.getAddressMac() );      // Locate folder of mac address

                            // A file missing on the server gives no stream and leaves the list empty.
                            InputStream inputStream = ftpClient.retrieveFileStream( filename );
                            if ( inputStream != null )
                            {
                                list = IOUtils.readLines( inputStream );

                                // completePendingCommand finishes the transfer; in commons-net it
                                // must follow the full read of the stream and come before any
                                // further command such as logout.
                                if ( ftpClient.completePendingCommand() )
                                    inputStream.close();
                            }

                            ftpClient.logout();
                            ftpClient.disconnect();                                            // Close connection to FTP site
                        }
                        catch ( IOException e )
                        {
                            Alert.debug( e );
                        }
                        break;
                    // Both methods read pathname/filename from the local file system; the pathname
                    // default comes from Global.getUpdateMethod().
                    case Global.UPDATE_METHOD_USB:
                    case Global.UPDATE_METHOD_FTP_SERVER:
                        try
                        {
                            // A missing or unreadable file is only logged and leaves the list
                            // empty.
                            list = FileUtils.readLines( new File( pathname, filename ) );
                        }
                        catch ( IOException e )
                        {
                            Alert.debug( e );
                        }
                        break;
                    // Here the filename is a path inside the app's assets, and the pathname is not
                    // used.
                    case Global.UPDATE_METHOD_NONE:
                        try
                        {
                            list = IOUtils.readLines( Global.getContext().getAssets().open( filename ) );
                        }
                        catch ( IOException e )
                        {
                            Alert.debug( e );
                        }
                        break;
                }

                return list;
            }

            /**
             * Runs on the UI thread, so starting the first pass here touches the view from the
             * right thread.
             */
            protected void onPostExecute( List<String> list )
            {
                // A failed read leaves the list empty, so there is no text to scroll.
                mTextScroll = new TextScroll( list );
                startScroll();
            }
        }

        /**
         * Builds the display text in the background because URL lines fetch feeds over the
         * network, then sets the text and starts scrolling on the UI thread.
         */
        private class AsyncTaskResume extends AsyncTask<String, Void, String>
        {
            protected void onPreExecute()
            {
                if ( !Network.isConnectedNetwork() )
                    Alert.debug( "GadgetScroll.AsyncTaskResume.onPreExecute\nError: No network connection is available" );
            }

            protected String doInBackground( String... params )
            {
                return mTextScroll.getText();
            }

            protected void onPostExecute( String text )
            {
                setText( text );
                resumeScroll();
            }
        }

        /**
         * Keeps the raw lines and turns them into one long display string, with a run of spaces
         * after each item.
         */
        private class TextScroll
        {
            private final String SPACE;

            private final String DATE = "date>";
            private final String LONG = "<long";
            private final String SHORT = "<short";
            private final String TIME = "time>";
            private final String REGEX = "[ ]?";

            private List<String> list;

            public TextScroll( List<String> list )
            {
                this.list = list;

                // The gap shrinks as the text grows: size 44 gives round(40 / 44 * 40) = 36
                // spaces, and 38 gives 42. Because Map never stores a size below 21, the gap is at
                // most round(40 / 21 * 40) = 76 spaces.
                char[] chars = new char[ ( int ) Math.round( 40.0 / mTextSize * 40.0 ) ];
                Arrays.fill( chars, ' ' );
                SPACE = new String( chars );
            }

            public String getText()
            {
                String text = "";

                for ( String line : list )
                {
                    boolean TIME_DATE = line.contains( TIME ) || line.contains( DATE );
                    boolean SHORT_LONG = line.contains( SHORT ) || line.contains( LONG );
                    boolean TAG = TIME_DATE && SHORT_LONG;

                    boolean URL = StringUtils.equalsIgnoreCase( StringUtils.substring( line, 0, 7 ), "http://" );

                    if ( TAG )
                    {
                        line = ViewScroll.getTextTag( line );
                        text += line + SPACE;
                    }
                    else if ( URL )
                    {
                        if ( Network.isConnectedNetwork() && Network.isConnectedInternet() )
                            text += getTextRss( line );
                    }
                    else
                        text += line + SPACE;
                }

                return text;
            }

            /**
             * Collects the text of every element whose local name is title, anywhere in the feed,
             * so the channel's own title is included. HTML in each title is converted with
             * Html.fromHtml, and each title is followed by the gap. On a parse or I/O error the
             * titles gathered so far are returned.
             */
            private String getTextRss( String line )
            {
                String text = "";

                try
                {
                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                    // With namespaces on, getName returns the local name, so a prefixed element
                    // such as media:title also matches.
                    xmlPullParserFactory.setNamespaceAware( true );

                    XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
                    InputStream inputStream = new URL( line ).openStream();
                    xmlPullParser.setInput( inputStream, null );

                    int eventType = xmlPullParser.getEventType();
                    while ( eventType != XmlPullParser.END_DOCUMENT )
                    {
                        if ( eventType == XmlPullParser.START_TAG && xmlPullParser.getName().equalsIgnoreCase( "title" ) )
                            text += Html.fromHtml( xmlPullParser.nextText() ) + SPACE;

                        eventType = xmlPullParser.next();
                    }

                    xmlPullParser.setInput( null );
                    // The feed is read again on the next cycle, so this connection is let go.
                    inputStream.close();
                }
                catch ( XmlPullParserException e )
                {
                    Alert.debug( e );
                }
                catch ( IOException e )
                {
                    Alert.debug( e );
                }

                return text;
            }
        }

        /**
         * Distance for a full pass: the measured width of the current text plus the view width.
         * For example, text 1200 px wide in an 800 px view gives 2000.
         */
        private int calculateScrollingLen()
        {
            TextPaint tp = getPaint();
            Rect rect = new Rect();

            String strTxt = getText().toString();
            tp.getTextBounds( strTxt, 0, strTxt.length(), rect );

            int scrollingLen = rect.width() + getWidth();

            return scrollingLen;
        }

        /**
         * TextView's own computeScroll moves the view along mScroller; this override only notices
         * when a pass has ended and starts the next one. startScroll sets mPaused, so the repeated
         * frames while new text is built do not start further passes, and a pass ended by
         * pauseScroll is not restarted.
         */
        @Override
        public void computeScroll()
        {
            super.computeScroll();

            if ( mScroller != null )
            {
                //判断Scroller是否执行完毕：
                if ( mScroller.isFinished() )
                {
                    if ( !mPaused )
                    {
                        startScroll();
                    }
                }
            }
        }

        public boolean isPaused()
        {
            return mPaused;
        }

        /**
         * Does nothing before the first pass or when already paused; it records where the text
         * stopped so resumeScroll can continue from there.
         */
        public void pauseScroll()
        {
            if ( null == mScroller )
            {
                return;
            }

            if ( mPaused )
            {
                return;
            }

            mPaused = true;

            // Abort the scroller and get the current x
            mPausedX = mScroller.getCurrX();
            mScroller.abortAnimation();
        }

        /**
         * Does nothing unless paused; a new Scroller is made for each pass and handed to the
         * TextView.
         */
        public void resumeScroll()
        {
            if ( !mPaused )
            {
                return;
            }

            // restart the textView's horizontally scrolling from the paused x
            this.setHorizontallyScrolling( true );

            // use LinearInterpolator for steady scrolling
            mScroller = new Scroller( this.getContext(), new LinearInterpolator() );
            this.setScroller( mScroller );

            int scrollingLen = calculateScrollingLen();
            // Every pass ends at scroll x equal to the text width. A fresh pass in an 800 px view
            // with 1200 px text starts at -800 and covers 2000 px, which is 10000 ms at 200 px/s.
            // Resumed from x = 500, it covers 2000 - (800 + 500) = 700 px.
            int distance = scrollingLen - ( getWidth() + mPausedX );
            int duration = ( int ) ( 1000f * distance / mScrollSpeed );

            this.setVisibility( View.VISIBLE );

            mPaused = false;
            mScroller.startScroll( mPausedX, 0, distance, 0, duration );

            this.invalidate();
        }

        /**
         * Starts each pass just off the right edge and marks the view paused so that resumeScroll
         * will accept the new text. getWidth is read at call time, so before layout it is 0 and
         * the pass starts at the left edge.
         */
        public void startScroll()
        {
            mPausedX = 0 - this.getWidth();
            mPaused = true;

            new AsyncTaskResume().execute();
        }
    }

    /**
     * Multi-line, centred view that shows one entry at a time, moving to the next every
     * mScrollSpeed seconds and wrapping round. Tag lines are kept raw and expanded when shown, so
     * the displayed time is current for each showing.
     */
    public static class ViewScrollStatic extends TextView
    {
        private final String DATE = "date>";
        private final String LONG = "<long";
        private final String SHORT = "<short";
        private final String TIME = "time>";

        /**
         * Seconds per line, from 60 / speed by integer division: 4 gives 15 and 7 gives 8. Speed
         * must be between 1 and 60, since 0 throws on the division and anything above 60 gives 0,
         * which scheduleAtFixedRate rejects.
         */
        private long mScrollSpeed;
        private TextScroll mTextScroll;
        /**
         * Handle to the running rotation; the 15-minute refresh cancels it before a new rotation
         * replaces it.
         */
        private ScheduledFuture mScheduledFuture;
        private float DS;

        public ViewScrollStatic( Context context )
        {
            super( context );
        }

        public ViewScrollStatic( Map map )
        {
            super( Global.getActivity() );

            mScrollSpeed = 60 / map.getTextSpeed();
            // Unlike the scrolling view, this one has no per-device exception to the scale factor.
            DS = map.getDensity() * map.getScale();

            setBackgroundColor( map.getBackColor() );                   // View is blue by default
            setGravity( Gravity.CENTER );                               // View is centered
            setKeepScreenOn( true );                                    // Prevent go to sleep mode
            setPadding( 0, -2, 0, 0 );                                  // Fix display alignment
            setTextColor( map.getTextColor() );                         // Text is white by default
            setTextSize( ( float ) map.getTextSize() * DS );            // Text is 44 pixels by default
            setTypeface( map.getTextFont(), map.getTextStyle() );       // Text font is system default

            new AsyncTaskStart().execute( map.getPathname(), map.getFilename() );
        }

        private class AsyncTaskStart extends AsyncTask<String, Void, List<String>>
        {
            protected void onPreExecute()
            {
                if ( !Network.isConnectedNetwork() )
                    Alert.debug( "GadgetScroll.AsyncTaskStart.onPreExecute\nError: No network connection is available" );
            }

            /**
             * Same source selection as the scrolling view: FTP, a local file or an asset, with
             * failures only logged.
             */
            protected List<String> doInBackground( String... params )
            {
                String pathname = params[0];
                String filename = params[1];
                List<String> list = new ArrayList<String>();

                switch ( Global.UPDATE_METHOD )
                {
                    case Global.UPDATE_METHOD_FTP_CLIENT:
                        String hostname = Global.FTP_HOSTNAME;
                        String username = Global.FTP_USERNAME;
                        String password = Global.FTP_PASSWORD;

                        try
                        {
                            FTPClient ftpClient = new FTPClient();
                            ftpClient.connect( hostname );                                          // Connect to FTP site
                            ftpClient.login( username, password );                                  // Login to FTP site
                            ftpClient.setFileType( FTPClient.ASCII_FILE_TYPE );                     // Set type to ASCII
                            ftpClient.enterLocalPassiveMode();                                      // Allows client to find server

                            ftpClient.changeWorkingDirectory( Network.getAddressMac() );                  // Locate folder of mac address

                            InputStream inputStream = ftpClient.retrieveFileStream( filename );
                            if ( inputStream != null )
                            {
                                list = IOUtils.readLines( inputStream );

                                if ( ftpClient.completePendingCommand() )
                                    inputStream.close();
                            }

                            ftpClient.logout();
                            ftpClient.disconnect();                                                 // Close connection to FTP site
                        }
                        catch ( IOException e )
                        {
                            Alert.debug( e );
                        }
                        break;
                    case Global.UPDATE_METHOD_USB:
                    case Global.UPDATE_METHOD_FTP_SERVER:
                        try
                        {
                            list = FileUtils.readLines( new File( pathname, filename ) );
                        }
                        catch ( IOException e )
                        {
                            Alert.debug( e );
                        }
                        break;
                    case Global.UPDATE_METHOD_NONE:
                        try
                        {
                            list = IOUtils.readLines( Global.getContext().getAssets().open( filename ) );
                        }
                        catch ( IOException e )
                        {
                            Alert.debug( e );
                        }
                        break;
                }

                return list;
            }

            /**
             * Starts the first rotation at once, then every 15 minutes cancels the current
             * rotation and builds a new one. The rebuild uses the same raw lines but re-reads the
             * feeds. The refresh relies on mScheduledFuture having been set by the first rotation
             * well before the 15 minutes pass.
             */
            protected void onPostExecute( List<String> list )
            {
                mTextScroll = new TextScroll( list );

                new AsyncTaskResume().execute();

                ThreadPool.getSecondary().scheduleAtFixedRate( new Runnable()
                {
                    public void run()
                    {
                        mScheduledFuture.cancel( true );
                        new AsyncTaskResume().execute();
                    }
                }, 15, 15, TimeUnit.MINUTES );
            }
        }

        /**
         * Builds the entry list in the background, then shows the first entry and starts the
         * rotation timer.
         */
        private class AsyncTaskResume extends AsyncTask<String, Void, ArrayList<String>>
        {
            protected void onPreExecute()
            {
                if ( !Network.isConnectedNetwork() )
                    Alert.debug( "GadgetScroll.AsyncTaskResume.onPreExecute\nError: No network connection is available" );
            }

            protected ArrayList<String> doInBackground( String... params )
            {
                return mTextScroll.getText();
            }

            protected void onPostExecute( final ArrayList<String> result )
            {
                // With no lines at all, one empty line keeps the cycle and its refresh running.
                if ( result.isEmpty() )
                    result.add( "" );
                final int size = result.size();
                // The index is kept in a one-element array so the timer's inner class can change
                // it between runs.
                final int[] line = { 0 };

                setText( result.get( line[0] ) );

                // The timer runs on a pool thread, so each text change is posted to the UI thread.
                // With size 3, entry 0 is shown at once, then entries 1, 2, 0 and so on.
                mScheduledFuture = ThreadPool.getSecondary().scheduleAtFixedRate( new Runnable()
                {
                    public void run()
                    {
                        // Advance to the next line, wrapping around after the last one
                        line[0] = ( line[0] + 1 ) % size;
                        // Copied into a final local so the posted UI update shows the entry chosen
                        // on this tick even if the next tick has advanced line[0].
                        final int index = line[0];

                        Global.getActivity().runOnUiThread( new Runnable()
                        {
                            public void run()
                            {
                                setText( result.get( index ) );
                            }
                        } );
                    }
                }, mScrollSpeed, mScrollSpeed, TimeUnit.SECONDS );
            }
        }

        /**
         * Turns raw lines into a list of separate entries, one per plain or tag line and one per
         * feed title, with no gap padding.
         */
        private class TextScroll
        {
            private final String DATE = "date>";
            private final String LONG = "<long";
            private final String SHORT = "<short";
            private final String TIME = "time>";
            private final String REGEX = "[ ]?";

            private List<String> list;

            public TextScroll( List<String> list )
            {
                this.list = list;
            }

            /**
             * Tag lines are passed through unexpanded, and setText expands them at display time.
             * URL lines give their titles only when the network and internet checks pass, and are
             * otherwise dropped.
             */
            public ArrayList<String> getText()
            {
                ArrayList<String> result = new ArrayList<String>();

                for ( String line : list )
                {
                    boolean TIME_DATE = line.contains( TIME ) || line.contains( DATE );
                    boolean SHORT_LONG = line.contains( SHORT ) || line.contains( LONG );
                    boolean TAG = TIME_DATE && SHORT_LONG;

                    boolean URL = StringUtils.equalsIgnoreCase( StringUtils.substring( line, 0, 7 ), "http://" );

                    if ( TAG )
                        result.add( line );
                    else if ( URL )
                    {
                        if ( Network.isConnectedNetwork() && Network.isConnectedInternet() )
                            result.addAll( getTextRss( line ) );
                    }
                    else
                        result.add( line );
                }

                return result;
            }

            /**
             * Returns one entry per element whose local name is title, with HTML converted to
             * plain text. On an error the titles read so far are returned.
             */
            private ArrayList<String> getTextRss( String line )
            {
                ArrayList<String> result = new ArrayList<String>();

                try
                {
                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                    xmlPullParserFactory.setNamespaceAware( true );

                    XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
                    InputStream inputStream = new URL( line ).openStream();
                    xmlPullParser.setInput( inputStream, null );

                    int eventType = xmlPullParser.getEventType();
                    while ( eventType != XmlPullParser.END_DOCUMENT )
                    {
                        if ( eventType == XmlPullParser.START_TAG && xmlPullParser.getName().equalsIgnoreCase( "title" ) )
                        {
                            String string = Html.fromHtml( xmlPullParser.nextText() ).toString();
                            result.add( string );
                        }

                        eventType = xmlPullParser.next();
                    }

                    xmlPullParser.setInput( null );
                    // The feed is read again on the next cycle, so this connection is let go.
                    inputStream.close();
                }
                catch ( XmlPullParserException e )
                {
                    Alert.debug( e );
                }
                catch ( IOException e )
                {
                    Alert.debug( e );
                }

                return result;
            }
        }

        /**
         * Calls with a String argument in this class resolve to this overload, which expands tags
         * just before handing the text to TextView.
         */
        private void setText( String text )
        {
            boolean TIME_DATE = text.contains( TIME ) || text.contains( DATE );
            boolean SHORT_LONG = text.contains( SHORT ) || text.contains( LONG );
            boolean TAG = TIME_DATE && SHORT_LONG;

            if ( TAG )
                super.setText( ViewScroll.getTextTag( text ) );
            else
                super.setText( text );
        }
    }
}
