/*
 * Turns the characters of an AWT Font into cropped 8-bit coverage bitmaps and draws them into the
 * shared pixel array of Rasterizer2 with clipping and alpha blending. A font built from a
 * Component rasterizes each character on first lookup. It draws the character in white into an
 * offscreen image whose int array is read back directly, and caches the result in a lazily filled
 * 256-by-256 table. writeTo stores the cell size, the ascent and one record for each of the 65536
 * char values in a gzip stream. The loading constructors read that layout back and fill every
 * slot, so lookups never need the null font. Per-character measuring and drawing go through
 * getGlyph, so after dispose they see empty glyphs.
 */
package app.graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class BitmapFont{
    /**
     * Size of the font's largest character box; every rasterized glyph is cropped from a cell of
     * this size.
     */
    private int cellWidth, cellHeight;
    private BufferedImage image;
    private static final int NO_VALUE=-1;
    /**
     * Backing array of image, so whatever graphics draws appears here as ARGB ints without copying
     * it out of the image.
     */
    private int[] pixels;
    private FontMetrics metrics;
    /**
     * pixelCount is cellWidth*cellHeight; drawChar subtracts ascent from the y position, so
     * callers pass a baseline.
     */
    private int pixelCount, ascent;
    private boolean disposed;

    // glyph table indexed by the high byte, then the low byte of the character
    private Glyph[][] glyphs;


    /**
     * Zero-size glyph with zero advance, stored for characters the font cannot display and
     * returned after dispose, so such characters draw nothing and take no width.
     */
    private static final Glyph EMPTY_GLYPH = new Glyph(new byte[0],0,0,0,0,0,0);

    /**
     * Null when the font was loaded from serialized data.
     */
    public final Font font;

    /**
     * Draws into image; only the Component constructor sets it, and dispose releases it.
     */
    private Graphics2D graphics;

    private static final int UNSET=NO_VALUE+1;

    public BitmapFont(byte[] data, int offset, int length) throws IOException{
        this(new ByteArrayInputStream(data, offset,length));
    }

    /**
     * The colour's alpha byte is replaced by 0xff.
     */
    public int drawChar(char ch, int offsetX, int offsetY, int color){
        return drawChar(ch,offsetX,offsetY,color,false);
    }

    public int getCellWidth(){
        return cellWidth;
    }
    /**
     * Starts the text half its advance width left of offsetX; a width of 41 starts 20 pixels left,
     * since the integer division rounds down.
     */
    public int drawCenteredText(String text, int offsetX, int offsetY, int color, boolean shadow, boolean slantHint){
        return drawString(text,offsetX-(getStringWidth(text)/2),offsetY,color,shadow);
    }

    public BitmapFont(Component component, Font font, boolean desktopHints){
        if(component==null || font==null) throw new IllegalArgumentException();
        this.font = font;

        // Metrics come from the component so they match its rendering context; the cell is the
        // font's maximum character bounds.
        metrics = component.getFontMetrics(font);
        if(metrics==null) throw new RuntimeException();

        ascent = (metrics.getAscent());


        Rectangle bounds = font.getMaxCharBounds(metrics.getFontRenderContext()).getBounds();

        cellWidth = bounds.width;
        cellHeight = bounds.height;

        // A zero-sized cell would give an empty pixel buffer, so it is rejected.
        if(cellWidth < 1 || cellHeight<1) throw new RuntimeException();

        pixelCount = cellWidth*cellHeight;

        pixels = new int[pixelCount];
        // image wraps pixels, so rasterizeGlyph can clear and read each glyph directly through the
        // array.
        image = createImage(pixels,cellWidth,cellHeight);

        graphics = image.createGraphics();
        if(graphics==null) throw new RuntimeException();
        else {

            graphics.setFont(font);

            // When desktopHints is false no hint is set and the graphics default for text
            // antialiasing stays.
            if(desktopHints) graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, desktopHints?RenderingHints.VALUE_TEXT_ANTIALIAS_ON:RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }

        // Opaque white, so after drawing, the alpha byte of each pixel holds the coverage that
        // rasterizeGlyph copies out.
        graphics.setColor(new Color(0xffffffff, true));

        // A row of 256 is created only when a character in that range is first stored.
        glyphs = new Glyph[256][];

    }

    public BitmapFont(File file) throws IOException{
        font=null;
        FileInputStream stream = new FileInputStream(file);
        try{
            loadFrom(stream);
        }finally{
            stream.close();
        }
    }

    private Glyph rasterizeGlyph(char ch){
        // Null tells getGlyph that the character has no shape in this font.
        if(!this.font.canDisplay(ch)) return null;

        int glyphPixelCount = pixelCount;
        int cWidth = cellWidth, cHeight = cellHeight;

        int[] localPixels=pixels;
        // The buffer still holds the previous glyph, so it is zeroed before drawing.
        for(int i=0;i!=glyphPixelCount;)localPixels[i++]=0;

        // Drawing at the maximum ascent keeps the tallest glyph inside the top of the cell.
        graphics.drawString(String.valueOf(ch),0,metrics.getMaxAscent());

        // glyphLeft starts at the cell width so the first opaque column lowers it; glyphTop only
        // moves down while every row so far is empty.
        int glyphLeft=cWidth, glyphTop=0, glyphBottom=0, glyphRight=0;

        int i=0, index=0;

        int workRight, j, workIndex, rowLeft;
        //i row   index pixel

        // scan each row for its first and last non-transparent pixel to find the glyph's bounds
        while(i!=cHeight){
            j=0;
            workRight=cWidth;
            while(j!=workRight){
                if((localPixels[index+j]&0xff000000)!=0){
                    workRight=j;
                    break;
                }
                j++;
            }

            // index now points to the start of the next row, so index-j-1 walks backwards from
            // this row's last pixel.
            index+=cWidth;

            if(workRight==cWidth){
                if(glyphTop==i)glyphTop=i+1;

            }else{
                glyphBottom=i+1;
                j=0;
                rowLeft=workRight;
                // The right scan stops at or before rowLeft, which is opaque, so it always finds a
                // pixel, and workRight becomes the exclusive right edge: in a cell 10 wide whose
                // last opaque pixel is in column 6, it stops at j=3 and gives 7.
                workRight=cWidth-workRight;

                if(workRight<glyphRight)workRight=glyphRight;

                workIndex=index;
                while(j!=workRight){
                    if((localPixels[workIndex-j-1]&0xff000000)!=0){
                        workRight=cWidth-j;
                        break;
                    }
                    j++;
                }

                if(glyphLeft>rowLeft)glyphLeft=rowLeft;

                if(glyphRight<workRight)glyphRight=workRight;
            }

            i++;
        }

        if(glyphLeft<0){
            glyphRight+=glyphLeft;
            glyphLeft=0;
        }
        if(glyphTop<0){
            glyphBottom+=glyphTop;
            glyphTop=0;
        }
        // A blank cell leaves glyphLeft=cWidth, glyphRight=0, glyphTop=cHeight and glyphBottom=0;
        // these lines turn that into width and height 0, so the bitmap is empty.
        if(glyphLeft>glyphRight)glyphRight=glyphLeft;
        if(glyphTop>glyphBottom)glyphBottom=glyphTop;

        int rx = glyphLeft;
        int ry = glyphTop;
        int rw = (glyphRight-rx);
        int rh = (glyphBottom-ry);

        byte[] bitmap = new byte[rw*rh];
        int sourceIndex=0;
        int targetIndex=rx+ry*cWidth;
        j=i=0;
        while(i!=rh){
            j=0;
            while(j!=rw){
                // Only the alpha byte is kept, as 0..255 coverage.
                bitmap[sourceIndex+j]=(byte) (localPixels[targetIndex+j]>>>24);
                j++;
            }
            sourceIndex+=rw;
            i++;
            targetIndex+=cWidth;
        }

        // The offsets are the crop origin inside the cell, the advance comes from the metrics and
        // the line height is the whole cell height.
        return new Glyph(bitmap, rw, rh,rx, ry,  metrics.charWidth(ch), cHeight);
    }
    /**
     * Scales a 0..255 channel by a 0..255 factor with value+1 and a shift instead of a division by
     * 255: factor 255 keeps 200 as 200, factor 0 gives 0, and factor 127 gives 200*128>>>8=100.
     */
    private static int multiplyChannel(int channel, int value){
        return (channel*(value+1))>>>8;
    }

    /**
     * Reads the layout that writeTo produces; the caller closes the stream.
     */
    private void loadFrom(InputStream stream) throws IOException{
        DataInputStream in = new DataInputStream(
                new GZIPInputStream(stream)
        );

        int cWidth = readVarInt(in);
        int cHeight = readVarInt(in);
        int ascent = readVarInt(in);

        // A cell with one zero side is treated as empty in both.
        if(cWidth==0 || cHeight==0) cWidth=cHeight=0;

        this.cellWidth=cWidth;
        this.cellHeight=cHeight;
        this.ascent=ascent;
        glyphs = new Glyph[256][];

        // One record is read for every char value, so every table slot is filled and
        // rasterizeGlyph, which needs font and graphics, is never reached for a loaded font.
        int i=0;
        while (i!=65536) setGlyph((char) i++,new Glyph(in));
    }

    public void dispose(){
        // Repeat calls return at once.
        if(disposed)return;
        disposed=true;
        glyphs=null;
        pixels=null;

        metrics=null;

        // Fields are cleared before their resources are released, and exceptions during release
        // are swallowed.
        Graphics2D temp;
        if((temp=graphics)!=null){
            graphics=null;
            try{
                temp.dispose();
            }catch (Exception ignore){}
        }
        BufferedImage image;
        if((image=this.image)!=null){
            this.image=null;
            try{
                image.flush();
            }catch (Exception ignore){}
        }
    }

    public Rectangle getBounds(String text){
        // x comes from the first character only, y from the smallest top offset, the width from
        // the summed advances and the height from the tallest line height.
        return new Rectangle(getLeftOffset(text),getMinTopOffset(text),getStringWidth(text),getMaxLineHeight(text));
    }

    public void setGlyph(char ch, Glyph glyph){
        if(disposed)return;
        // Null is stored as the empty glyph, so lookups treat the slot as filled and never
        // rasterize it again.
        if(glyph==null)glyph=EMPTY_GLYPH;

        Glyph[][] glyphs2d = glyphs;

        // For example, 'A' (0x0041) goes to row 0, slot 0x41.
        int high = ch>>>8;
        int low = ch&0xff;

        Glyph[] row;

        // A missing row is created before the store below.
        if((row=glyphs2d[high])!=null)row[low]=glyph;
        else glyphs2d[high]=row=new Glyph[256];

        row[low]=glyph;

    }

    public BitmapFont(URL url) throws IOException {
        font=null;
        InputStream stream = url.openStream();
        try{
            loadFrom(stream);
        }finally{
            stream.close();
        }
    }

    public int drawChar(char ch, int offsetX, int offsetY, int color, boolean ignoreAlpha){
        Glyph glyph = getGlyph(ch);

        int result = glyph.advance;


        // The glyph's cell offsets place it relative to a baseline at offsetY, because the cell
        // top lies ascent rows above it; when ignoreAlpha is false full opacity is forced,
        // otherwise the colour's own alpha scales the coverage.
        drawGlyph(glyph.bitmap,glyph.width, glyph.height,offsetX+ glyph.offsetX, offsetY+ glyph.offsetY-ascent,ignoreAlpha?color:color|0xff000000
        );

        // Returns the advance rather than the drawn width, so callers can place the next
        // character.
        return result;

    }

    public boolean isDisposed(){return disposed;}

    public byte[] toBytes() throws IOException{
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        writeTo(byteOut);
        return byteOut.toByteArray();
    }
    public BitmapFont(String path) throws IOException{this(new File(path));}

    public int getAscent() {
        return ascent;
    }
    public int drawCenteredWithShadow(String str, int offsetX, int offsetY, int color, boolean shadow){
        // The shadow is drawn first, in opaque black one pixel right and down, so the main text
        // covers it.
        if(shadow)drawCenteredText(str,offsetX+1,offsetY+1,0,false,false);
        return drawCenteredText(str,offsetX,offsetY,color,false,false);
    }

    public void writeTo(OutputStream stream) throws IOException{
        GZIPOutputStream gzipOut = new GZIPOutputStream(stream);
        DataOutputStream out = new DataOutputStream(gzipOut);

        int i=0;
        Glyph glyph;

        writeVarInt(out, cellWidth);
        writeVarInt(out, cellHeight);
        writeVarInt(out, ascent);


        while(i!=65536){

            // getGlyph(...,false) rasterizes characters that are not yet cached, so saving a
            // Component-built font renders all 65536 values; characters without a shape, and all
            // characters after dispose, are written as a single 0 flag byte, which Glyph reads
            // back as an empty glyph.
            if((glyph=getGlyph((char)i,false))==null)out.writeByte(0);
            else glyph.writeTo(out);

            i++;
        }

        // finish writes the gzip trailer without closing the caller's stream.
        gzipOut.finish();

    }
    /**
     * Disposes when the object is collected; repeated dispose calls are harmless.
     */
    @Override
    protected void finalize() throws Throwable{
        try{
            dispose();
        }finally{
            super.finalize();
        }
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void saveToPath(String path) throws IOException{saveToFile(new File(path));}

    public int getMaxLineHeight(String text){
        // Empty text also gives 0.
        if(text==null) return 0;
        int i=0,length=text.length(), max=0, temp;
        while(i!=length){
            if(max<(temp=getLineHeight(text.charAt(i))))max=temp;
            i++;
        }

        return max;
    }

    public BitmapFont(InputStream stream) throws IOException{
        this.font=null;
        loadFrom(stream);
    }


    public int getMinTopOffset(String text){
        if(text==null || text.length()==0) return 0;

        // result starts at 0, so it stays 0 unless some character has a negative top offset.
        int i=0,length=text.length(), result = 0, temp;
        while (i!=length){
            if(result>(temp=getTopOffset(text.charAt(i)))) result=temp;

            i++;
        }

        return result;
    }

    public int drawRightAlignedText(String text, int offsetX, int offsetY, int color, boolean shadow, boolean slantHint){
        // The text ends at offsetX because it starts its full advance width to the left.
        return drawString(text,offsetX-(getStringWidth(text)),offsetY,color,shadow);
    }
    public int drawRightAlignedWithShadow(String text, int offsetX, int offsetY, int color, boolean shadow){
        if(shadow)drawRightAlignedText(text,offsetX+1,offsetY+1,0,false,false);
        return drawRightAlignedText(text,offsetX,offsetY,color,false,shadow);
    }

    public void saveToFile(File file) throws IOException{
        FileOutputStream stream = new FileOutputStream(file);
        try{
            writeTo(stream);
        }finally{
            stream.close();
        }


    }

    /**
     * addIfAbsent decides what an undisplayable character yields: true caches and returns the
     * empty glyph, while false returns null without caching, so later lookups try again.
     */
    public Glyph getGlyph(char ch,boolean addIfAbsent){
        // After dispose the table is gone, and the same null-or-empty choice is answered without a
        // lookup.
        if(disposed){
            if(addIfAbsent)return EMPTY_GLYPH;

            return null;
        }

        int high = ch>>>8;
        int low = ch&0xff;
        Glyph[][] glyphs2d = glyphs;
        Glyph result;
        Glyph[] row;

        // Any stored glyph, the empty one included, is returned without rasterizing.
        if((row=glyphs2d[high])!=null && (result=row[low])!=null)return result;
        else{
            if((result=rasterizeGlyph(ch))==null&&!addIfAbsent)return null;

            if(result==null)result=EMPTY_GLYPH;

            if(row==null)glyphs2d[high]=row=new Glyph[256];
            return row[low]=result;

        }

    }

    public int drawText(String text, int offsetX, int offsetY, int color, boolean ignoreAlpha, boolean rtl){
        int result=0;
        if(text==null)return result;

        // Alpha is resolved once here, so drawChar is told to pass the colour through unchanged.
        if(!ignoreAlpha){
            color|=0xff000000;
        }


        int length = text.length();
        {
            int i=0;
            while(i!=length){
                // Each character starts after the advances summed so far; advances 5 then 6 draw
                // at offsetX and offsetX+5 and return 11.
                result+=drawChar(text.charAt(i++),result+offsetX,offsetY,color,true);
            }
        }

        return result;
    }

    public int getLineHeight(char ch){
        return getGlyph(ch).lineHeight;
    }
    public Glyph getGlyph(char ch){return getGlyph(ch,true);}

    public BitmapFont(Component component, String fontName, int style, int size, boolean desktopHints){this(component,new Font(fontName,style,size),desktopHints);}

    public int getStringWidth(String text){
        if(text==null)return 0;
        int length;
        int result=0;

        int i=0;
        while(i!=(length=text.length())){
            // Uncached characters are rasterized and cached as a side effect.
            result+=getAdvance(text.charAt(i++));
        }

        return result;
    }

    public BitmapFont(byte[] data) throws IOException{this(new ByteArrayInputStream(data,0,data.length));}

    public Rectangle getBounds(char ch){
        return getGlyph(ch).getBounds();
    }
    public int drawString(String text, int offsetX, int offsetY, int color, boolean shadow){
        if(shadow)drawText(text,offsetX+1,offsetY+1,0,false,false);
        return drawText(text,offsetX,offsetY,color,false,shadow);
    }

    public int getAdvance(char ch){
        return getGlyph(ch).advance;
    }

    // blends the red/blue and the green channels in parallel; keeps the front colour's alpha
    private static int blendColor(int background, int front, int alpha){
        int temp;

        // The extremes return an input unchanged, avoiding rounding at zero and full coverage.
        if(alpha==0)return background;
        if(alpha==255)return front;

        temp=255-alpha;


        // The weights add to 255 before the shift by 8, so each 16-bit lane stays below 65536 and
        // never carries into the next; alpha 128 over background red 0 with front red 255 gives
        // 128*255>>>8=127.
        return (front&0xff000000)|(((((temp*(background&0xff00ff))+(alpha*(front&0xff00ff)))&0xff00ff00)|(((temp*(background&0x00ff00))+(alpha*(front&0x00ff00)))&0x00ff0000))>>>8);
    }


    public int getLeftOffset(String text){
        // Only the first character's offset is used.
        if(text==null || text.length()==0)return 0;
        return getLeftOffset(text.charAt(0));
    }
    public int getLeftOffset(char ch){return getGlyph(ch).offsetX;}

    public int getTopOffset(char ch){return ascent+getGlyph(ch).offsetY;}

    private static BufferedImage createImage(int[] pixels,int width, int height){
        // 32-bit ARGB layout with alpha in the top byte; the image is not premultiplied, so the
        // drawn alpha keeps coverage separate from the colour channels.
        DirectColorModel colorModel = new DirectColorModel(32,0x00ff0000,0x00ff00,0x0000ff,0xff000000);



        // The raster wraps the caller's array, which is how pixels and image stay shared.
        return new BufferedImage(colorModel,Raster.createWritableRaster(colorModel.createCompatibleSampleModel(width, height),new DataBufferInt(pixels, width*height),null),false,new Hashtable());

    }



    // values up to 0x7f take one byte; larger ones take four, the first flagged with 0x80
    static int readVarInt(DataInputStream in) throws IOException{
        int firstByte;
        // For example, 300 arrives as 0xAC,0x02,0x00,0x00 and decodes as 0x2C|(2<<7)=300.
        if(((firstByte=(in.readByte()&0xff))&0b10000000)==0)return firstByte;
        else{
            return (firstByte&0x7f) | ((in.readByte()&0xff)<<7) | ((in.readByte()&0xff)<<(7+8)) | ((in.readByte()&0xff)<<(7+8+8));
        }

    }
    static void writeVarInt(DataOutputStream out, int value)throws IOException{
        // Values 0..127 fit in one byte; the long form carries only 31 bits, so bit 31 of a
        // negative value is not written and only non-negative values round-trip.
        if((value&0x7f)==value)out.writeByte((byte)value);
        else {
            out.writeByte((byte) (0b10000000 | value));
            out.writeByte((byte)(value>>>7));
            out.writeByte((byte)(value>>>(7+8)));
            out.writeByte((byte)(value>>>(7+8+8)));

        }
    }

    private void drawGlyph(byte[] glyph, int glyphWidth, int glyphHeight, int offsetX,int offsetY, int color){
        // An empty glyph draws nothing.
        if(glyphHeight<1 || glyphWidth<1) return;

        int rx = 0, ry = 0;
        int rw = glyphWidth;
        int rh = glyphHeight;
        int limit;

        // Clipping against Rasterizer2's bounds: crossing the left or top edge moves the source
        // start and shrinks the size, so offsetX -3 with clipLeft 0 and width 8 gives rx 3, rw 5
        // and offsetX 0; the right and bottom edges only shrink it.
        if (offsetX < (limit = Rasterizer2.clipLeft)) {
            rx += limit - offsetX;
            rw -= limit - offsetX;
            offsetX = limit;
        }

        if (offsetY < (limit = Rasterizer2.clipTop)) {
            ry += limit - offsetY;
            rh -= limit - offsetY;
            offsetY = limit;
        }

        if (offsetX + rw > (limit = Rasterizer2.clipRight)) {
            rw = limit - offsetX;
        }

        if (offsetY + rh > (limit = Rasterizer2.clipBottom)) {
            rh = limit - offsetY;
        }


        // The glyph lies entirely outside the clip area.
        if(rw<1 || rh<1) return;

        // The source keeps glyphWidth as its row stride and the target uses Rasterizer2.width,
        // even after clipping.
        int sourceIndex = rx+ry*glyphWidth;
        int targetIndex=offsetX+offsetY*Rasterizer2.width;

        int i=0,j;
        int[] pixels = Rasterizer2.pixels;

        while(i!=rh){

            j=0;
            while(j!=rw){
                // Coverage is scaled by the colour's alpha before blending, and the top byte of
                // the result is masked off, so written pixels carry alpha 0.
                pixels[targetIndex+j]=blendColor(pixels[targetIndex+j], color,
                        multiplyChannel(glyph[sourceIndex+j]&0xff, color>>>24)
                )&0xffffff;
                j++;
            }
            sourceIndex+=glyphWidth;
            i++;
            targetIndex+=Rasterizer2.width;
        }
    }

};
