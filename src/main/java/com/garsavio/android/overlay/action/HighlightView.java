package com.garsavio.android.overlay.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.garsavio.android.util.Bounds;

public class HighlightView extends RelativeLayout{

	Bounds outer;
	Bounds inner;
	
	public HighlightView(Context context) {
		super(context);
		// A background is set so the layout draws itself and onDraw is called.
		super.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void setBounds(Bounds outer, Bounds inner){
		this.outer = outer;
		this.inner = inner;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint highlighter = new Paint();
		 highlighter.setColor(Color.rgb(255, 0, 0));
		 highlighter.setStyle(Paint.Style.STROKE);
		 highlighter.setStrokeWidth(4);
		 
		 
		Paint kitty = new Paint();
		kitty.setColor(Color.TRANSPARENT);
		kitty.setStrokeWidth(10);
		
		
		float left = outer.x;
		float top = outer.y;
		float right = outer.x + outer.width;
		float bottom = outer.y + outer.height;
				
		// The frame is widened by 4 px on each side but clamped to the container, whose size the
		// inner bounds give; outer is relative to it. For example, an outer left of 2 gives 0.
		float l = Math.max(left-4,0);
		float t = Math.max(top-4,0);
		float r = Math.min(right+4,inner.width);
		float b = Math.min(bottom+4,inner.height); 
   
		
	  canvas.drawRoundRect(new RectF(l,t,r,b), 10, 10, highlighter);
	}
}
