/*
 * Canvas implementation of the 2D drawing calls, with colour and alpha also passed up to
 * GraphicsGL. setCanvas has to come first: it saves the canvas and reads its clip, and every draw
 * then goes to that canvas through one Paint whose style, alignment and smoothing each call sets
 * and leaves behind. Anchored draws shift the target point by the anchor bits before drawing;
 * region draws build a transform on one shared Matrix and clip to the target rectangle. Font
 * height, from setFontSize or setPaint, feeds text placement.
 */
package com.obvetor.framework.g2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obvetor.framework.GraphicsConst;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.ICG;
import com.obvetor.framework.Image;
import com.ly.cat.td.util.Settings;

/**
 * 图形引擎。
 */
public class Graphics extends GraphicsGL implements GraphicsConst {
	
	public Graphics(ICG game) {
		super(game);
	}

	private double m_dScale = 1.0f;
	
	public static void setSmoothing( Paint p, boolean bSmooth )
	{
		p.setAntiAlias( bSmooth );
		p.setFilterBitmap( bSmooth );
	}
	
	/**
	 * Shared by every instance and overwritten on each use; no draw keeps them after it returns.
	 */
	private static final RectF m_gRectF = new RectF();
	private static final Path m_gPath = new Path();
	private static final Matrix MATRIX = new Matrix();
	/**
	 * Resets the one shared matrix, so a matrix obtained earlier is cleared too, being the same
	 * object.
	 */
	public static Matrix getMatrix(){
		MATRIX.reset();
		return MATRIX;
	}
	
	private Paint m_oPaint;
	private Paint.FontMetrics m_oFontMetrics;
	private Canvas m_oCanvas;
	private Rect m_gClipRect;

	private int m_nFontHeight;
	private int m_nFontHeightHalf;
	
	
	
	public void drawImage(Bitmap img, Matrix matrix){
		
		m_oCanvas.drawBitmap( img, matrix, m_oPaint);
	
		
	}
	public void drawImage( Image img, int x, int y, int anchor )
	{
		
		
		// Anchor example: a 64-wide image at x 100 draws from 68 with HCENTER and from 36 with
		// RIGHT; with neither bit x is the left edge. VCENTER and BOTTOM shift y the same way.
		int w = img.getWidth();
		int h = img.getHeight();
		if( ( anchor & HCENTER ) != 0 )
		{
			x -= ( w >> 1 );
		}
		else if( ( anchor & RIGHT ) != 0 )
		{
			x -= w;
		}
		if( ( anchor & VCENTER ) != 0 )
		{
			y -= ( h >> 1 );
		}
		else if( ( anchor & BOTTOM ) != 0 )
		{
			y -= h;
		}
		
		
		m_oCanvas.drawBitmap( img.bmp, x, y, m_oPaint );
		
	
		
	}

	public void drawLine(int x, int y, int x2, int y2) {
		m_oCanvas.drawLine(x, y, x2, y2, m_oPaint);
		

	}

	public void drawPolygon( int x, int y, int w, int h, int angle,
			int angle2 ){
		
		// Outlines a pie wedge inside the w by h box, starting at angle and sweeping angle2 minus
		// angle degrees: 0 and 90 give a quarter.
		m_oPaint.setStyle( Paint.Style.STROKE );
    	m_gRectF.set( x, y, ( ( x + w ) ), ( ( y + h ) ) );
    	m_oCanvas.drawArc( m_gRectF, angle, (angle2 - angle), true, m_oPaint );
	}
	
	public void drawRect(int x, int y, int w, int h) {
		m_oPaint.setStyle( Paint.Style.STROKE );
		m_oCanvas.drawRect( x, y, ( x + w ), ( y + h ), m_oPaint );
	}
	
	public void drawRegion( Image oImage, int ox, int oy, int w, int h,
			int iTransform, int x, int y, int iAnchor )
	{
		// Anchoring works as in drawImage, but with the region's size.
		int wdiff = w>>1;
		int hdiff = h>>1;

		if( ( iAnchor & HCENTER ) != 0 )
		{
			x -= wdiff;
		}
		else if( ( iAnchor & RIGHT ) != 0 )
		{
			x -= w;
		}
		if( ( iAnchor & VCENTER ) != 0 )
		{
			y -= hdiff;
		}
		else if( ( iAnchor & BOTTOM ) != 0 )
		{
			y -= h;
		}
		Matrix matrix = getMatrix();
		int ix = 1;
		int iy = 1;
		int px = ox;
		int py = oy;
		// transform 2 mirrors horizontally, 1 flips vertically
		switch( iTransform )
		{
            case 2:
            	
            	ix = -1;
            	px = ox+ wdiff;

                break;
            case 1:
            	
            	iy = -1;
            	py = oy+ hdiff;
               
                break;
		}
		// The mirror axis runs through the middle of the source region, so mirrored pixels stay
		// inside it: ox 32 with w 32 mirrors about x 48, sending 32..64 to 64..32. The translate
		// then moves the region's corner from (ox,oy) to (x,y).
		matrix.postScale(ix, iy, px, py);
		
		matrix.postTranslate(x-ox, y-oy);

		// The whole bitmap is drawn; clipping to the target rectangle leaves only the region
		// visible, and afterwards the clip goes back to the 480 by 800 design area.
		this.setClip(x, y, w, h);
		
		drawImage(oImage.bmp,matrix);

		setClip(0, 0, 480, 800);

	}
	public void drawRegion( Image p_image, int p_srx, int p_sry, int p_srcWidth,
            int p_srcHeight, int p_rotateType, int p_tx, int p_ty, boolean bIsFlip, int anchor_x, int anchor_y)
	{
		// bIsFlip becomes transform 2, the horizontal mirror; otherwise the rotate type is used.
		// The two anchors combine their bits.
		drawRegion(p_image,p_srx,p_sry,p_srcWidth,p_srcHeight,
				(bIsFlip?2:p_rotateType),p_tx,p_ty,anchor_x|anchor_y);

	}
	
	public void drawRegion(Image oImage, int ox, int oy, int w, int h,
			int x, int y, int iTransform, float rotation,
			int scale, int alpha) {
		// The region is copied so rotation and scaling pivot on its own middle; w and h become
		// half sizes for that pivot. The last translate puts the middle at (x,y): a 64 by 32
		// region at x 200, y 100 covers 168..232 and 84..116 before rotation. scale is a
		// percentage, 100 meaning unchanged.
		Bitmap region = Bitmap.createBitmap( oImage.bmp, ox, oy, w, h );
		w = w >> 1;
		h = h >> 1;
		Matrix matrix = getMatrix();
		matrix.postRotate(rotation, w, h);
		if(iTransform==2){
			matrix.postScale(-1, 1, w, h);
		}
		matrix.postScale(scale/100f, scale/100f, w, h);
		matrix.postTranslate(x - w, y - h);
		// Smoothing is on only for this draw and is switched off afterwards whatever it was
		// before.
		setSmoothing(getPaint(),true);
		drawImage(region,matrix);
		setSmoothing(m_oPaint,false);
	}

	public void drawRegion(Image oImage, int x, int y, boolean flip, float rotation,
			float scale) {
		// The float scale becomes a truncated percentage: 1.5 gives 150, 0.999 gives 99.
		drawRegion(oImage, 0,0,oImage.getWidth(),oImage.getHeight(),x,y,flip?2:0,rotation,(int)(scale*100),gl_color);
		
	}
	
	public void drawRoundRect(int x, int y, int w, int h, int arcwidth,
			int archeight) {
		m_oPaint.setStyle( Paint.Style.STROKE );
    	m_gRectF.set( x, y, ( ( x + w ) ), ( ( y + h ) ) );
    	// Arc sizes are taken as diameters: 20 gives a corner radius of 10.
    	m_oCanvas.drawRoundRect( m_gRectF, arcwidth >> 1, archeight >> 1, m_oPaint );

		

	}

	public void drawString(String sText, int x, int y, int iAnchor ){

		// Horizontal anchoring sets the paint's text alignment instead of moving x; y is the text
		// baseline.
		if( ( iAnchor & HCENTER ) != 0 )
		{
			m_oPaint.setTextAlign( Paint.Align.CENTER );
		}
		else if( ( iAnchor & RIGHT ) != 0 )
		{
			m_oPaint.setTextAlign( Paint.Align.RIGHT );
		}
		else
		{
			m_oPaint.setTextAlign( Paint.Align.LEFT );
		}
		// VCENTER lowers the baseline by a quarter of the font height (24 gives 6), the 0x1000 bit
		// by a full height, and BOTTOM raises it by 1.
		if( ( iAnchor & VCENTER ) != 0 )
		{
			y += ( (m_nFontHeightHalf>>1) );
		}
		else if( ( iAnchor & 0x1000 ) != 0 )
		{
			y += m_nFontHeight;
		}
		else if( ( iAnchor & BOTTOM ) != 0 )
		{
			y -= 1;
		}
		m_oCanvas.drawText( sText, x, y, m_oPaint);
		
		
	}

	public void drawTriangle(int x1, int y1, int x2, int y2, int x3,
			int y3) {
		m_oPaint.setStyle( Paint.Style.STROKE );
	    m_oCanvas.drawLine( x1, y1, x2, y2, m_oPaint);
	    m_oCanvas.drawLine( x2, y2, x3, y3, m_oPaint);
	    m_oCanvas.drawLine( x3, y3, x1, y1, m_oPaint);

		
	}

	public void fillPolygon(int x, int y, int w, int h, int angle,
			int angle2) {
		m_oPaint.setStyle( Paint.Style.FILL );
    	m_gRectF.set( x, y, ( ( x + w ) ), ( ( y + h ) ) );
    	m_oCanvas.drawArc( m_gRectF, angle, (angle2 - angle), true, m_oPaint );

        
	}

	public void fillRect(int x, int y, int w, int h) {
		m_oPaint.setStyle( Paint.Style.FILL );
		m_oCanvas.drawRect(x, y, x+w, y+h, m_oPaint);
		
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcwidth,
			int archeight) {
		m_oPaint.setStyle( Paint.Style.FILL );
    	m_gRectF.set( x, y, ( ( x + w ) ), ( ( y + h ) ) );
    	m_oCanvas.drawRoundRect( m_gRectF, arcwidth >> 1, archeight >> 1, m_oPaint );

		
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3,
			int y3) {
		m_oPaint.setStyle( Paint.Style.FILL );
        // The shared path is cleared first so earlier shapes aren't drawn again.
        m_gPath.reset();
        m_gPath.moveTo( x1, y1 );
        m_gPath.lineTo( x2, y2 );
        m_gPath.lineTo( x3, y3 );
        m_gPath.close();
        m_oCanvas.drawPath(m_gPath, m_oPaint);
        
	}

	public Canvas getCanvas(){
		return m_oCanvas;
	}

	public int getClipHeight() {
		return Math.abs( m_gClipRect.top - m_gClipRect.bottom );
	}

	public int getClipWidth() {
		return Math.abs( m_gClipRect.left - m_gClipRect.right );
	}

	public int getClipX() {
		return m_gClipRect.left;
	}

	public int getClipY() {
		return m_gClipRect.top;
	}

	public int getFontHeight() {
		return m_nFontHeight;
	}
	
	public int getFontHeightHalf(){
		return m_nFontHeightHalf;
	}
	
	public Paint getPaint()
	{
		return m_oPaint;
	}

	public int getTextWidths(String sText, float[] widths) {
		return m_oPaint.getTextWidths(sText, widths);
	}
	
	/**
	 * Alpha goes to both the superclass state and the paint.
	 */
	public void setAlpha(int a){
		super.setAlpha(a);
		m_oPaint.setAlpha(a);
	}
	
	public void setCanvas( Canvas canvas ){
		m_oCanvas = canvas;
		// This save gives setClip a level to restore to, and the clip bounds start as the canvas's
		// own.
		m_oCanvas.save();
		m_gClipRect = m_oCanvas.getClipBounds();
	}
	public void setClip( float x, float y, float w, float h ){
		// Restoring to count 1 drops any earlier setClip before clipping again, so clips replace
		// each other instead of intersecting; the fresh save lets the next call undo this one.
		m_oCanvas.restoreToCount(1);
		m_oCanvas.save();
		m_oCanvas.clipRect(x, y, x+w, y+h);
		m_gClipRect = m_oCanvas.getClipBounds();
	}
	
	public void setColor( int color ){
		super.setColor(color);
		// Paint.setColor also takes alpha from the colour, replacing an earlier setAlpha on the
		// paint. In GL mode the paint is then forced to white while the superclass keeps the real
		// colour.
		m_oPaint.setColor(color);
		
		if(Settings.useGl)
			m_oPaint.setColor(Color.WHITE);
		
	}
	
	public int setFontSize(int size){
		m_oPaint.setTextSize( size );
    	m_oFontMetrics = m_oPaint.getFontMetrics();
    	// Height spans the metrics' top to bottom, truncated: top -22.3 and bottom 5.8 give 28,
    	// half 14.
    	m_nFontHeight = (int) Math.abs(m_oFontMetrics.top - m_oFontMetrics.bottom);
    	m_nFontHeightHalf = (m_nFontHeight>>1);
    	return m_nFontHeight;	
	}
	
	public void setPaint(Paint paint){
		// A copy keeps the caller's settings (typeface, size) without sharing its state.
		m_oPaint = new Paint(paint);
		// Font heights are recomputed from the copied paint's text size.
		m_oFontMetrics = m_oPaint.getFontMetrics();
    	m_nFontHeight = (int) Math.abs(m_oFontMetrics.top - m_oFontMetrics.bottom);
    	m_nFontHeightHalf = (m_nFontHeight>>1);
	}

	public void setScale( Double d ){m_dScale = d;}

}
