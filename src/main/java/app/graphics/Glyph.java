/*
 * Holds one character as an 8-bit coverage bitmap together with its size, its position inside the
 * font cell, its advance and its line height. It reads and writes the compact record format that
 * BitmapFont's files use. A record starts with a flag byte that says which values follow, so empty
 * or zero-valued parts take no space.
 */
package app.graphics;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Glyph{
    /**
     * offsetX and offsetY locate the bitmap's top-left corner inside the cell, advance is the
     * horizontal step after drawing, and lineHeight is the cell height.
     */
    public final int advance, height, width,lineHeight, offsetY, offsetX;

    public final byte[] bitmap;

    public void writeTo(OutputStream stream)throws IOException{
        // Reuses the stream if it is already a DataOutputStream instead of wrapping it again.
        DataOutputStream out  = stream instanceof DataOutputStream?(DataOutputStream)stream:new DataOutputStream(stream);
        int flags = 0;

        int width = this.width;
        int height = this.height;
        int left = this.offsetX;
        int top = this.offsetY;
        int advance = this.advance;
        int lineHeight = this.lineHeight;

        // Bit 0 marks a bitmap, and offset bits 1 and 2 are set only with it, so the offsets of an
        // empty glyph are dropped and read back as 0.
        if(width>0 && height>0) {
            flags = flags|0b1;
            if (left != 0) flags = flags | 0b10;
            if (top != 0) flags = flags | 0b100;
        }
        if(advance!=0)flags=flags|0b1000;
        if(lineHeight!=0)flags=flags|0b10000;

        out.writeByte(flags);

        if((flags&1)!=0){
            byte[] bitmap = this.bitmap;
            int i=0;

            BitmapFont.writeVarInt(out,width);
            BitmapFont.writeVarInt(out,height);

            int length = width*height;

            while(i!=length){
                out.writeByte(bitmap[i++]);
            }
        }
        if((flags&3)==3) BitmapFont.writeVarInt(out,left);
        if((flags&5)==5)  BitmapFont.writeVarInt(out,top);
        if((flags&0b1000)!=0) BitmapFont.writeVarInt(out,advance);
        if((flags&0b10000)!=0) BitmapFont.writeVarInt(out,lineHeight);


    }
    public Glyph(byte[] bitmap, int width, int height, int offsetX, int offsetY, int advance, int lineHeight){
        // Inconsistent sizes become 0x0 while the array is kept; negative offsets, advance and
        // line height are clamped to 0.
        if(!(width >=0 && height >=0 && bitmap !=null && width * height <= bitmap.length)){
            width = height = 0;
        }
        if(bitmap==null)bitmap=new byte[0];
        if(offsetX <0)offsetX=0;
        if(offsetY <0)offsetY=0;
        if(advance <0)advance=0;
        if(lineHeight <0)lineHeight=0;

        this.bitmap=bitmap;
        this.width=width;
        this.height=height;
        this.offsetX=offsetX;
        this.offsetY=offsetY;
        this.advance=advance;
        this.lineHeight=lineHeight;
    }
    public Glyph(InputStream stream) throws IOException {

        DataInputStream in = stream instanceof DataInputStream?(DataInputStream)stream:new DataInputStream(stream);

        int flags = in.readByte()&0xff;


        int cWidth=0, cHeight=0, tOffsetX=0, tOffsetY=0, tAdvance=0, tLineHeight=0, bwidth=cWidth;
        byte[] bitmap;
        if((flags&0b1)!=0){
            cWidth=BitmapFont.readVarInt(in);
            cHeight=BitmapFont.readVarInt(in);

            // A zero in one dimension zeroes both.
            if(cWidth==0 || cHeight==0) cWidth=cHeight=0;

            // The product is computed as a long, so a size beyond int range is rejected instead of
            // wrapping.
            if(cWidth<0 || cHeight<0 || (long)cWidth*(long)cHeight>Integer.MAX_VALUE)
                throw new IOException("Invalid glyph size: "+cWidth+"x"+cHeight);

            bwidth=cWidth;
        }


        // Without flag bit 0 the length is 0 and nothing is read; readFully fails with an
        // EOFException if the stream ends early.
        int length = bwidth*cHeight;
        bitmap=new byte[length];
        in.readFully(bitmap);

        // Uses the same flag pairs as writeTo, so offsets are only read alongside a bitmap.
        if((flags&3)==3)tOffsetX=BitmapFont.readVarInt(in);
        if((flags&5)==5)tOffsetY=BitmapFont.readVarInt(in);
        if((flags&0b1000)!=0)tAdvance=BitmapFont.readVarInt(in);
        if((flags&0b10000)!=0)tLineHeight=BitmapFont.readVarInt(in);

        this.width=cWidth;
        this.height=cHeight;
        this.bitmap=bitmap;
        this.offsetX=tOffsetX;
        this.offsetY=tOffsetY;
        this.advance=tAdvance;
        this.lineHeight=tLineHeight;


    }

    /**
     * Width and height are the advance and the line height, not the bitmap size.
     */
    public Rectangle getBounds(){
        return new Rectangle(offsetX, offsetY, advance, lineHeight);
    }


}
