/*
 * Turns libGDX pan, pan-stop and long-press gestures into simple direction callbacks. The detector
 * hands a private adapter to GestureDetector. On each pan event the adapter picks the dominant
 * axis and reports one direction if the movement passes a small threshold, then defers to the
 * default handling.
 */
package com.solverix.diggi.Helpers;

import com.badlogic.gdx.input.GestureDetector;

/** For example, swipe right will return right, etc. */
public class SimpleDirectionGestureDetector extends GestureDetector{
	/**
	 * Pan delta per event, in screen units, that the dominant axis must exceed; smaller moves
	 * report nothing.
	 */
	private static final float SWIPE_DISTANCE = 10;
	
	public interface DirectionListener {
		void onLeft();
		void onRight();
		void onUp();
		void onDown();
		void onPanStop();
		void onLongPress();
	}
	
	public SimpleDirectionGestureDetector(DirectionListener directionListener){
		super(new DirectionGestureListener(directionListener));
	}
	
	private static class DirectionGestureListener extends GestureDetector.GestureAdapter {
		DirectionListener directionListener;
		
		public DirectionGestureListener(DirectionListener directionListener){
			this.directionListener = directionListener;
		}
		
        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY){
			
        	// Example: deltaX -15 and deltaY 4 give onLeft, while deltaX 3 and deltaY 8 report
        	// nothing because 8 is under the threshold. Equal magnitudes fall to the vertical
        	// branch.
        	if(Math.abs(deltaX) > Math.abs(deltaY)){
        		if(Math.abs(deltaX) > SWIPE_DISTANCE){
        			if(deltaX > 0){
        				directionListener.onRight();
        			}
        			else{
        				directionListener.onLeft();
        			}
        		}
        	}
        	else{
        		if(Math.abs(deltaY) > SWIPE_DISTANCE){
        			// Positive deltaY means downward, because libGDX touch coordinates grow from
        			// the top of the screen.
        			if(deltaY > 0){
        				directionListener.onDown();
        			}
        			else{
        				directionListener.onUp();
        			}
        		}
        	}
			// The adapter's default returns false, which leaves the event unhandled so other input
			// processors can still receive it.
			return super.pan(x, y, deltaX, deltaY);
		}
        
        @Override
    	public boolean panStop(float x, float y, int pointer, int button) {
        	directionListener.onPanStop();
    		return super.panStop(x, y, pointer, button);
    	}
        
        @Override
        public boolean longPress(float x, float y) {
        	directionListener.onLongPress();
        	return super.longPress(x, y);
        }
    	
    }

}
