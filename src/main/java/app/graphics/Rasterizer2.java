/*
 * Draws 2D primitives into a packed RGB pixel array held in static fields. bindBuffers attaches
 * the pixel and depth arrays and sets the clip to the whole buffer; after that, the line,
 * rectangle, gradient and blend routines write pixels at the row-major index x + y * width. Every
 * routine that writes pixels directly clips against clipLeft, clipTop, clipRight and clipBottom,
 * except fillBlendedCircle, which clamps to the buffer edges. Blended routines mix each channel as
 * (alpha * source + (256 - alpha) * destination) >> 8. Outlines, frames and rounded rectangles are
 * built from the span and rectangle routines. All state is static, so one buffer is bound at a
 * time, and bindBuffers must run before any drawing.
 */
package app.graphics;

import app.util.BaseState;

public class Rasterizer2 extends BaseState 
{
    /**
     * Size of the bound buffers in pixels; pixels and depthBuffer hold width * height entries,
     * indexed x + y * width.
     */
    public static int width, height;  
    /**
     * Packed 0xRRGGBB colours; the blending routines read the three low bytes and write results
     * with the top byte zero.
     */
    public static int[] pixels;  
    /**
     * One depth value per pixel, reset to Float.MAX_VALUE by clearBuffers and clear.
     */
    public static float[] depthBuffer;  
    /**
     * Clip rectangle with left and top inclusive and right and bottom exclusive, as the x >=
     * clipRight and y >= clipBottom tests show; setClip keeps it within 0..width and 0..height.
     */
    public static int clipLeft, clipRight, clipTop, clipBottom;  
    /**
     * Derived in setClip and resetClip from clipRight and clipBottom: halfWidth and halfHeight are
     * halves of those right and bottom edges, not of the clip rectangle's size.
     */
    public static int maxClipX, halfWidth, halfHeight;  
      
    /**
     * Draws length opaque pixels downward from (x, y). A column outside the clip returns at once;
     * rows above clipTop are trimmed off the top and the length is capped at clipBottom, so a
     * length that ends up zero or negative draws nothing.
     */
    public static void drawVerticalLine(int x, int y, int length, int color) 
    {  
        if(x < Rasterizer2.clipLeft || x >= Rasterizer2.clipRight)  
            return;  
          
        if(y < Rasterizer2.clipTop)  
        {  
            length -= Rasterizer2.clipTop - y;  
            y = Rasterizer2.clipTop;  
        }  
          
        if(y + length > Rasterizer2.clipBottom)  
            length = Rasterizer2.clipBottom - y;  
          
        // Index of the first pixel; each step adds width to move one row down.
        int l = Rasterizer2.width * y + x;  
          
        for(int i = 0; i < length; i++)  
        { 
            Rasterizer2.pixels[l + (i * Rasterizer2.width)] = color;    
        } 
    }  
    /**
     * Sets every pixel to 0 and every depth entry to Float.MAX_VALUE, ignoring the clip.
     */
    public static void clearBuffers() {
        int len = width * height;
        for(int i = 0; i < len; i++) {
            pixels[i] = 0;
            depthBuffer[i] = Float.MAX_VALUE;
        }
    }
    /**
     * Draws a line that includes both end points. ex and ey become deltas; horizontal and vertical
     * lines go to the span routines, and other lines are stepped one pixel at a time along the
     * longer axis, with the other coordinate carried in 16.16 fixed point.
     */
    public static void drawLine(int sx, int sy, int ex, int ey, int color)  
    {  
        ex -= sx;  
        ey -= sy;  
        
        int func = 0;
        int slope = 0;
        
        if(ey == 0)  
        {  
            if(ex >= 0)  
                Rasterizer2.drawHorizontalLine(sx, sy, ex + 1, color);      
            else  
                Rasterizer2.drawHorizontalLine(sx + ex, sy, -ex + 1, color); 
            
            return;  
        }  
          
        if(ex == 0)  
        {  
            if(ey >= 0)  
                Rasterizer2.drawVerticalLine(sx, sy, ey + 1, color);  
            else  
                Rasterizer2.drawVerticalLine(sx, sy + ey, -ey + 1, color);  
            
            return;  
        }  
          
        // Swapping the end points when the deltas sum to a negative value leaves a non-negative
        // sum. The larger of ex and ey is then positive and at least the magnitude of the other,
        // so the comparison below picks the longer axis and always steps it forward. Example: ex =
        // -10, ey = 3 becomes ex = 10, ey = -3.
        if(ex + ey < 0)  
        {  
            sx += ex;  
            ex = -ex;  
            sy += ey;  
            ey = -ey;  
        }  
          
        if(ex > ey)  
        {  
            // step along x, y kept in 16.16 fixed point
            sy = (sy << 16) + 32768;  
            ey <<= 16;  
            // The half pixel (32768) added to sy makes the later sy >> 16 round to the nearest
            // row. Example: from (0,0) to (10,5) the slope is floor(327680 / 10 + 0.5) = 32768,
            // half a row per column, so columns 0 and 1 land on rows 0 and 1.
            slope = (int)Math.floor(ey / (double)ex + 0.5);  
            // ex turns from a delta into the absolute end column, inclusive.
            ex += sx;  
              
            // Columns left of the clip are skipped by advancing sy one slope per skipped column,
            // so the visible part keeps the line's course.
            if(sx < Rasterizer2.clipLeft)  
            {  
                sy += slope * (Rasterizer2.clipLeft - sx);  
                sx = Rasterizer2.clipLeft;  
            }  
              
            // The end column is capped at the last visible column; each row is still checked
            // against clipTop and clipBottom before writing.
            if(ex >= Rasterizer2.clipRight)  
            {  
                ex = Rasterizer2.clipRight - 1;  
                func = sx;  
                while(true)  
                {  
                    // func walks from the first column to the last in step with sx and ends the
                    // method once it passes ex.
                    if(func > ex)  
                        return;  
                    
                    // Integer row of the fixed-point y.
                    int k = sy >> 16;  
                    
                    if(k >= Rasterizer2.clipTop && k < Rasterizer2.clipBottom)  
                        Rasterizer2.pixels[sx + k * Rasterizer2.width] = color;  
                      
                    sx++;  
                    sy += slope;  
                    func++;  
                }  
            } 
            
            func = sx;
            while(true)  
            {  
                if(func > ex)  
                    return;  
                
                int k = sy >> 16;  
                
                if(k >= Rasterizer2.clipTop && k < Rasterizer2.clipBottom)  
                    Rasterizer2.pixels[sx + k * Rasterizer2.width] = color;  
                  
                sx++;  
                sy += slope;  
                func++;  
            }  
        }  
          
        // step along y, x kept in 16.16 fixed point
        sx = (sx << 16) + 32768;  
        ex <<= 16;  
        // Mirror of the branch above with the axes swapped: sx carries half a pixel so that sx >>
        // 16 rounds to the nearest column, ey becomes the absolute end row, and rows above clipTop
        // are skipped by advancing sx.
        slope = (int)Math.floor(ex / (double)ey + 0.5);  
        ey += sy;  
          
        if(sy < Rasterizer2.clipTop)  
        {  
            sx += slope * (Rasterizer2.clipTop - sy);  
            sy = Rasterizer2.clipTop;  
        }  
          
        // The end row is capped at clipBottom - 1; each column is checked against clipLeft and
        // clipRight before writing.
        if(ey >= Rasterizer2.clipBottom)  
        {  
            ey = Rasterizer2.clipBottom - 1;  
            func = sy;  
            while(true)  
            {  
                if(func > ey)  
                    return;  
                
                int k = sx >> 16;  
                
                if(k >= Rasterizer2.clipLeft && k < Rasterizer2.clipRight)  
                    Rasterizer2.pixels[k + sy * Rasterizer2.width] = color;  
                  
                sy++;  
                sx += slope;  
                func++;  
            }  
        }  
        
        func = sy;
        while(true)  
        {  
            if(func > ey)  
                return;  
            
            int k = sx >> 16;  
            
            if(k >= Rasterizer2.clipLeft && k < Rasterizer2.clipRight)  
                Rasterizer2.pixels[k + sy * Rasterizer2.width] = color;  
              
            sy++;  
            sx += slope;  
            func++;  
        }  
    }  
    /**
     * Package-private and empty: all state and drawing here are static.
     */
    Rasterizer2()  
    {  
    }  
      
    /**
     * Outlines a width by height box with two horizontal and two vertical opaque lines; the four
     * corner pixels are written twice, which an opaque colour leaves unchanged.
     */
    public static void drawRectOutline(int x, int y, int width, int height, int color)  
    {  
        Rasterizer2.drawHorizontalLine(x, y, width, color);  
        Rasterizer2.drawHorizontalLine(x, y + height - 1, width, color);  
        Rasterizer2.drawVerticalLine(x, y, height, color);  
        Rasterizer2.drawVerticalLine(x + width - 1, y, height, color);  
    }  
    
    /**
     * Like clearBuffers, but fills the pixels with the given colour; the clip is ignored.
     */
    public static void clear(int color) {
        int len = width * height;
        for(int i = 0; i < len; i++) {
            pixels[i] = color;
            depthBuffer[i] = Float.MAX_VALUE;
        }
    }
    
    /**
     * Blends the colour over a clipped rectangle row by row. Because + binds tighter than >>, the
     * shift divides the whole weighted sum by 256. Example: alpha 128, source 255 and destination
     * 0 give 32640 >> 8 = 127.
     */
    public static void blendRect(int x, int y, int width, int height, int color, int alpha) {
        if(y < Rasterizer2.clipTop)  
        {  
            // A rectangle lying wholly above the clip returns here; otherwise its rows above
            // clipTop are cut off.
            if(y <= Rasterizer2.clipTop - height)  
                return;  
            
            height -= Rasterizer2.clipTop - y;  
            y += Rasterizer2.clipTop - y;  
        }  
         
        if(y + height > Rasterizer2.clipBottom)  
            height -= y + height - Rasterizer2.clipBottom;  
          
        if(x < Rasterizer2.clipLeft)  
        {  
            width -= Rasterizer2.clipLeft - x;  
            x = Rasterizer2.clipLeft;  
        }  
          
        if(x + width > Rasterizer2.clipRight)  
            width = Rasterizer2.clipRight - x; 
        
        for(int a = 0; a < height; a++) {
            int l = x + (y + a) * Rasterizer2.width;
            for(int b = 0; b < width; b++) {
                int blend = 256 - alpha;
                int red = alpha * (color >> 16 & 0xff) + blend * (pixels[l] >> 16 & 0xff) >> 8;  
                int green = alpha * (color >> 8 & 0xff) + blend * (pixels[l] >> 8 & 0xff) >> 8;
                int blue = alpha * (color & 0xff) + blend * (pixels[l] & 0xff) >> 8;
                pixels[l++] = (red << 16) + (green << 8) + blue;
            }
        }
    }
    
    /**
     * Blends a clipped horizontal span. The source terms alpha * channel are computed once,
     * outside the loop; per pixel, only the destination share is added before each channel sum is
     * shifted down by 8.
     */
    public static void blendHorizontalLine(int x, int y, int width, int color, int alpha) {
        if(y < Rasterizer2.clipTop || y >= Rasterizer2.clipBottom)  
            return;  
          
        if(x < Rasterizer2.clipLeft)  
        {  
            width -= Rasterizer2.clipLeft - x;  
            x = Rasterizer2.clipLeft;  
        } 
        
        if(x + width > Rasterizer2.clipRight)  
            width = Rasterizer2.clipRight - x;  
          
        int l = x + y * Rasterizer2.width;  

        int blend = 256 - alpha;  
        int r = alpha * (color >> 16 & 0xff);  
        int g = alpha * (color >> 8 & 0xff);  
        int b = alpha * (color & 0xff);  
          
        for(int i = 0; i < width; i++)  
        {  
            int d = r + blend * (pixels[l] >> 16 & 0xff);  
            int e = g + blend * (pixels[l] >> 8 & 0xff);  
            int f = b + blend * (pixels[l] & 0xff);  
            pixels[l++] = ((d >> 8) << 16) + ((e >> 8) << 8) + (f >> 8);  
        }  
    }
    
    /**
     * Fills a clipped rectangle with a vertical gradient from startColor on the top row toward
     * endColor. d is the progress in 1/65536 units and grows by s = 65536 / height per row, so
     * height must not be zero. Rows cut off above the clip still advance d, so the visible part
     * keeps its colours.
     */
    public static void gradientRect(int x, int y, int width, int height, int startColor, int endColor) {
        int d = 0;
        int s = 65536 / height;
        
        if(x < clipLeft) {
            width -= clipLeft - x;
            x = clipLeft;
        }
        
        if(y < clipTop) {
            d += (clipTop - y) * s;
            height -= clipTop - y;
            y = clipTop;
        }
        
        if(x + width > clipRight) {
            width = clipRight - x;
        }
        
        if(y + height > clipBottom) {
            height = clipBottom - y;
        }
        
        // Stride from the end of one clipped row to the start of the next.
        int next = Rasterizer2.width - width;
        int index = x + y * Rasterizer2.width;
        
        for(y = -height; y < 0; y++) {
            // r1 and r2 are the start and end weights out of 256; they sum to 256, or to 255 when
            // d is not a multiple of 256.
            int r1 = 65536 - d >> 8;
            int r2 = d >> 8;
            
            // Red and blue are blended in one multiply by masking with 0xff00ff. Each 16-bit slot
            // holds channel * weight, at most 255 * 256, so the slots never carry into each other,
            // and the mask keeps each slot's high byte. Green is done alone the same way. The
            // unsigned >>> 8 moves the bytes into place, since red in the top byte can set the
            // sign bit. Example: red 0xFF0000 to blue 0x0000FF at d = 32768 gives 0x7F007F.
            int si = (startColor & 0xff00ff) * r1 + (endColor & 0xff00ff) * r2 & 0xff00ff00;
            int sj = (startColor & 0xff00) * r1 + (endColor & 0xff00) * r2 & 0xff0000;
            int c = si + sj >>> 8;
            
            for(x = -width; x < 0; x++) {
                pixels[index++] = c;
            }
            
            index += next;
            d += s;
        }
    }
    
    /**
     * Computes the same per-row gradient colour as gradientRect and then blends it over the pixels
     * with alpha; the same non-zero height is required.
     */
    public static void drawBlendedGradient(int x, int y, int width, int height, int startColor, int endColor, int alpha) {
    	int d = 0;
        int s = 65536 / height;
        
        if(x < clipLeft) {
            width -= clipLeft - x;
            x = clipLeft;
        }
        
        if(y < clipTop) {
            d += (clipTop - y) * s;
            height -= clipTop - y;
            y = clipTop;
        }
        
        if(x + width > clipRight) {
            width = clipRight - x;
        }
        
        if(y + height > clipBottom) {
            height = clipBottom - y;
        }
        
        int k = Rasterizer2.width - width;
        int blend = 256 - alpha;
        int index = x + y * Rasterizer2.width;
        
        for(y = -height; y < 0; y++) {
            int r1 = 65536 - d >> 8;
            int r2 = d >> 8;
            
            int si = (startColor & 0xff00ff) * r1 + (endColor & 0xff00ff) * r2 & 0xff00ff00;
            int sj = (startColor & 0xff00) * r1 + (endColor & 0xff00) * r2 & 0xff0000;
            int v = si + sj >>> 8;
            // v2 is the gradient colour pre-scaled by alpha with the same two-mask trick; per
            // pixel, only the destination scaled by 256 - alpha is computed and added.
            int v2 = ((v & 0xff00ff) * alpha >> 8 & 0xff00ff) + ((v & 0xff00) * alpha >> 8 & 0xff00);
            
            for(x = -width; x < 0; x++) {
                int dest = pixels[index];
                int destV = ((dest & 0xff00ff) * blend >> 8 & 0xff00ff) + ((dest & 0xff00) * blend >> 8 & 0xff00);
                pixels[index++] = v2 + destV;
            }
            
            index += k;
            d += s;
        }
    }
    
    /**
     * Writes length opaque pixels rightward from (x, y). A row outside the clip returns, and the
     * span is trimmed at both clip edges, so a zero or negative length draws nothing.
     */
    public static void drawHorizontalLine(int x, int y, int length, int color)
    {
        if(y < Rasterizer2.clipTop || y >= Rasterizer2.clipBottom)
            return;
        
        if(x < Rasterizer2.clipLeft)
        {
            length -= Rasterizer2.clipLeft - x;
            x = Rasterizer2.clipLeft;
        }
        
        if(x + length > Rasterizer2.clipRight)
            length = Rasterizer2.clipRight - x;
        
        int l = x + y * Rasterizer2.width;
        
        for(int i = 0; i < length; i++)
        {
            Rasterizer2.pixels[l + i] = color;
        }
    }
    
    /**
     * Blends the colour over a clipped rectangle with the same precomputed source terms as
     * blendHorizontalLine; the outer loop counts rows, and index skips k pixels between them.
     */
    public static void fillRectBlend(int x, int y, int width, int height, int color, int alpha) {
        if(x < clipLeft) {
            width -= clipLeft - x;
            x = clipLeft;
        }
        
        if(y < clipTop) {
            height -= clipTop - y;
            y = clipTop;
        }
        
        if(x + width > clipRight) {
            width = clipRight - x;
        }
        
        if(y + height > clipBottom) {
            height = clipBottom - y;
        }
        
        int blend = 256 - alpha;
        int r = (alpha * (color >> 16 & 0xFF));
        int g = (alpha * (color >> 8 & 0xFF));
        int b = (alpha * (color & 0xFF));
        int k = Rasterizer2.width - width;
        int index = x + y * Rasterizer2.width;
        
        for(y = 0; y < height; y++) {
            for(x = -width; x < 0; x++) {
                int d = r + (blend * (pixels[index] >> 16 & 0xFF));
                int e = g + (blend * (pixels[index] >> 8 & 0xFF));
                int f = b + (blend * (pixels[index] & 0xFF));
                
                pixels[index++] = ((d >> 8) << 16) + ((e >> 8) << 8) + (f >> 8);
            }
            
            index += k;
        }
    }
    
    /**
     * Blended one-pixel outline. The sides start one row below the top and stop one above the
     * bottom so that no corner pixel is blended twice; with a height below 3, the two horizontal
     * lines already cover every row.
     */
    public static void drawFrame(int x, int y, int width, int height, int color, int alpha) {
        blendHorizontalLine(x, y, width, color, alpha);
        blendHorizontalLine(x, y + height - 1, width, color, alpha);
        
        if(height >= 3) {
            blendVerticalLine(x, y + 1, height - 2, color, alpha);
            blendVerticalLine(x + width - 1, y + 1, height - 2, color, alpha);
        }
    }
   
    /**
     * Clamps the rectangle to the buffer and stores it. The derived maxClipX, halfWidth and
     * halfHeight are refreshed with every change, as resetClip also does.
     */
    public static void setClip(int left, int top, int right, int bottom) 
    {  
        if(left < 0)  
            left = 0;  
        
        if(top < 0)  
            top = 0;  
          
        if(right > Rasterizer2.width)  
            right = Rasterizer2.width;  
          
        if(bottom > Rasterizer2.height)  
            bottom = Rasterizer2.height;  
          
        Rasterizer2.clipLeft = left;  
        Rasterizer2.clipTop = top;  
        Rasterizer2.clipRight = right;  
        Rasterizer2.clipBottom = bottom;  
        Rasterizer2.maxClipX = clipRight;  
        Rasterizer2.halfWidth = clipRight / 2;  
        Rasterizer2.halfHeight = clipBottom / 2; 
    }  
     
    /**
     * Opaque fill of the clipped rectangle; the loops count up from the negative sizes to zero,
     * and r is the stride between rows.
     */
    public static void fillRect(int x, int y, int width, int height, int color)   
    {  
        if(x < Rasterizer2.clipLeft)  
        {  
            width -= Rasterizer2.clipLeft - x;  
            x = Rasterizer2.clipLeft;  
        }  
          
        if(y < Rasterizer2.clipTop)  
        {  
            height -= Rasterizer2.clipTop - y;  
            y = Rasterizer2.clipTop;  
        }  
          
        if(x + width > Rasterizer2.clipRight)  
            width = Rasterizer2.clipRight - x;  
          
        if(y + height > Rasterizer2.clipBottom)  
            height = Rasterizer2.clipBottom - y;  
          
        int r = Rasterizer2.width - width;  
        int l = x + y * Rasterizer2.width;  
          
        for(int i = -height; i < 0; i++)  
        { 
            for(int j = -width; j < 0; j++)  
            { 
                Rasterizer2.pixels[l++] = color;  
            }
            
            l += r;  
        } 
    }  
     
    /**
     * Blended counterpart of drawVerticalLine, stepping width entries per row.
     */
    public static void blendVerticalLine(int x, int y, int length, int color, int alpha) {
        if(x < Rasterizer2.clipLeft || x >= Rasterizer2.clipRight)  
            return;  
          
        if(y < Rasterizer2.clipTop)  
        {  
            length -= Rasterizer2.clipTop - y;  
            y = Rasterizer2.clipTop;  
        }  
          
        if(y + length > Rasterizer2.clipBottom)  
            length = Rasterizer2.clipBottom - y;  
          
        int l = x + y * Rasterizer2.width;  
        int blend = 256 - alpha;  
        int r = alpha * (color >> 16 & 0xff);  
        int g = alpha * (color >> 8 & 0xff);  
        int b = alpha * (color & 0xff);  
          
        for(int i = 0; i < length; i++)  
        {  
            int d = r + blend * (pixels[l] >> 16 & 0xff);  
            int e = g + blend * (pixels[l] >> 8 & 0xff);  
            int f = b + blend * (pixels[l] & 0xff);  
            pixels[l] = ((d >> 8) << 16) + ((e >> 8) << 8) + (f >> 8);  
            l += Rasterizer2.width;  
        }  
    }
    
    /**
     * Draws a box with one-pixel cut corners: the edges start two pixels in, and a single diagonal
     * pixel fills each corner. The pieces never overlap, so in the blended path each pixel is
     * blended exactly once. A non-positive width returns at once.
     */
    public static void drawRoundedRect(int x, int y, int width, int height, int color, int alpha, boolean filled, boolean shadow) {
        if(width <= 0) {
            return;
        }
        
        if(shadow) {
            // The shadow is the same shape in colour 0, one pixel down and right, drawn first so
            // the main shape covers all of it but the offset edge.
            drawRoundedRect(x + 1, y + 1, width, height, 0, alpha, filled, false);
        }
        
        // an alpha of -1 draws opaque
        if(alpha == -1) {
            if(filled) {
                // When filled, rows y + 1 and y + height - 2 are inset by two like the edges, and
                // the rows between are filled from x + 1 to x + width - 2.
                drawHorizontalLine(x + 2, y + 1, width - 4, color);
                drawHorizontalLine(x + 2, y + height - 2, width - 4, color);
                fillRect(x + 1, y + 2, width - 2, height - 4, color);
            }
            
            drawHorizontalLine(x + 2, y, width - 4, color);
            drawHorizontalLine(x + 2, y + height - 1, width - 4, color);
            drawVerticalLine(x, y + 2, height - 4, color);
            drawVerticalLine(x + width - 1, y + 2, height - 4, color);
            fillRect(x + 1, y + 1, 1, 1, color);
            fillRect(x + width - 2, y + 1, 1, 1, color);
            fillRect(x + width - 2, y + height - 2, 1, 1, color);
            fillRect(x + 1, y + height - 2, 1, 1, color);
            return;
        }
        
        if(alpha != -1) {
            if(filled) {
                blendHorizontalLine(x + 2, y + 1, width - 4, color, alpha);
                blendHorizontalLine(x + 2, y + height - 2, width - 4, color, alpha);
                fillRectBlend(x + 1, y + 2, width - 2, height - 4, color, alpha);
            }
            
            blendHorizontalLine(x + 2, y, width - 4, color, alpha);
            blendHorizontalLine(x + 2, y + height - 1, width - 4, color, alpha);
            blendVerticalLine(x, y + 2, height - 4, color, alpha);
            blendVerticalLine(x + width - 1, y + 2, height - 4, color, alpha);
            fillRectBlend(x + 1, y + 1, 1, 1, color, alpha);
            fillRectBlend(x + width - 2, y + 1, 1, 1, color, alpha);
            fillRectBlend(x + width - 2, y + height - 2, 1, 1, color, alpha);
            fillRectBlend(x + 1, y + height - 2, 1, 1, color, alpha);
        }
    }
    
    /**
     * Fills a rectangle whose corners are rounded by the radius, blended with
     * the alpha, and outlines it in the border colour.
     */
    public static void drawRoundedRect(int x, int y, int width, int height, int color, int alpha, int borderColor, int radius) {
        // Capping the radius at half the shorter side keeps the top and bottom arcs from
        // overlapping.
        radius = Math.min(radius, Math.min(width, height) / 2);
        for(int row = 0; row < height; row++) {
            // dy is the row's distance from the arc centre within the top or bottom radius rows,
            // and 0 in the straight middle; inset is how far the circle edge sits in from the
            // side. Example with radius 4: rows 0 to 3 get dy 4, 3, 2, 1 and inset 4, 2, 1, 1.
            int dy = row < radius ? radius - row : row >= height - radius ? row - (height - 1 - radius) : 0;
            int inset = dy == 0 ? 0 : radius - (int) Math.sqrt(radius * radius - dy * dy);
            int span = width - inset * 2;
            // Rows whose span vanishes are skipped.
            if(span <= 0) {
                continue;
            }
            // The first and last rows are all border; other rows get a border pixel at each end
            // and the fill colour between.
            if(row == 0 || row == height - 1) {
                blendHorizontalLine(x + inset, y + row, span, borderColor, alpha);
                continue;
            }
            fillRectBlend(x + inset, y + row, 1, 1, borderColor, alpha);
            fillRectBlend(x + inset + 1, y + row, span - 2, 1, color, alpha);
            fillRectBlend(x + width - inset - 1, y + row, 1, 1, borderColor, alpha);
        }
    }
    
    /**
     * Like setClip over the whole buffer.
     */
    public static void resetClip()   
    {  
        Rasterizer2.clipLeft = 0;  
        Rasterizer2.clipTop = 0;  
        Rasterizer2.clipRight = Rasterizer2.width;  
        Rasterizer2.clipBottom = Rasterizer2.height;
        Rasterizer2.maxClipX = clipRight;  
        Rasterizer2.halfWidth = clipRight / 2;
        Rasterizer2.halfHeight = clipBottom / 2;
    }  
    
    /**
     * Blends the fill colour inside and the border colour on the outermost ring. The ring is
     * tested on the clipped bounds, so where the clip cuts the rectangle, the border runs along
     * the clip edge.
     */
    public static void drawBorderedRect(int x, int y, int width, int height, int color, int borderColor, int alpha, int borderAlpha) {
        if(x < clipLeft)   
        {  
            width -= clipLeft - x;  
            x = clipLeft;  
        }  
          
        if(y < clipTop)  
        {  
            height -= clipTop - y;  
            y = clipTop;  
        }  
          
        if(x + width > clipRight)  
            width = clipRight - x;  
          
        if(y + height > clipBottom)  
            height = clipBottom - y; 
          
        int k = Rasterizer2.width - width;  
        int l = x + y * Rasterizer2.width;  
          
        for(int a = 0; a < height; a++)  
        {  
            for(int b = -width; b < 0; b++)  
            {  
                // The source terms are recomputed per pixel so that the border test below can
                // replace them.
                int blend = 256 - alpha;  
                int r = alpha * (color >> 16 & 255);  
                int g = alpha * (color >> 8 & 255);  
                int b2 = alpha * (color & 255);

                // outermost pixels use the border colour and alpha
                if(a == 0 || a == height - 1 || b == -width || b == -1)  
                {  
                    blend = 256 - borderAlpha;  
                    r = borderAlpha * (borderColor >> 16 & 255);  
                    g = borderAlpha * (borderColor >> 8 & 255);  
                    b2 = borderAlpha * (borderColor & 255);  
                }  
                                  
                int red = r + (blend * (pixels[l] >> 16 & 255));  
                int green = g + (blend * (pixels[l] >> 8 & 255));  
                int blue = b2 + (blend * (pixels[l] & 255));  
                pixels[l++] = ((red >> 8) << 16) + ((green >> 8) << 8) + (blue >> 8);  
            }  
            
            l += k;  
        } 
    }
    
    /**
     * Attaches the buffers. width and height are set before setClip because it clamps to them;
     * both arrays need at least w * h entries.
     */
    public static void bindBuffers(int w, int h, int[] pixel, float[] depth) 
    {  
        Rasterizer2.depthBuffer = depth;  
        Rasterizer2.pixels = pixel;  
        Rasterizer2.width = w;  
        Rasterizer2.height = h;  
        Rasterizer2.setClip(0, 0, w, h);  
    }
    
    /**
     * Blends a filled disc row by row, each row spanning centerX ± sqrt(radius² - dy²). Rows and
     * columns are clamped to the buffer edges, not to the clip rectangle. Example: radius 3 and dy
     * = 2 give a half width of 2, five pixels.
     */
    public static void fillBlendedCircle(int centerX, int centerY, int radius, int color, int alpha)
    {
        int blend = 256 - alpha;
        int r = alpha * (color >> 16 & 0xff);
        int g = alpha * (color >> 8 & 0xff);
        int b = alpha * (color & 0xff);
        
        int top = centerY - radius;
        if(top < 0)
            top = 0;
        
        int bottom = centerY + radius;
        if(bottom >= Rasterizer2.height)
            bottom = Rasterizer2.height - 1;
        
        for(int y = top; y <= bottom; y++)
        {
            // half width of the circle on this row
            int dy = y - centerY;
            int dx = (int)Math.sqrt(radius * radius - dy * dy);
            
            int left = centerX - dx;
            if(left < 0)
                left = 0;
            
            int right = centerX + dx;
            if(right >= Rasterizer2.width)
                right = Rasterizer2.width - 1;
            
            int l = left + y * Rasterizer2.width;
            
            for(int x = left; x <= right; x++)
            {
                int d = r + blend * (pixels[l] >> 16 & 0xff);
                int e = g + blend * (pixels[l] >> 8 & 0xff);
                int f = b + blend * (pixels[l] & 0xff);
                pixels[l++] = ((d >> 8) << 16) + ((e >> 8) << 8) + (f >> 8);
            }
        }
    }
}
