/*
 * Computes touch boxes, points and per-axis shift offsets between two Bounds, using
 * ElementLocation's point and integer span arithmetic.
 */
package com.garsavio.android.webscript;

import com.garsavio.android.util.Bounds;
import com.garsavio.android.util.ElementLocation;

public class ElementGeometry
{
    /**
     * Returns how far to shift span 2 relative to span 1, or 0 when span 1 already lies within
     * span 2, or when center is false and span 2 lies within span 1. For example, span 1 at 0 with
     * length 10 and span 2 at 5 with length 20 overlap by 5, so the result is -5, moving span 2 to
     * 0..20.
     */
    private static int overlapOffset (int o1, int l1, int o2, int l2, boolean center)
    {
        int	offset = 0;
        
        // calculate overlapping
        int	e1 = o1 + l1;
        int	e2 = o2 + l2;
        
        int	overlap = Math.max (0, Math.min (e1, e2) - Math.max (o1, o2));
        
        if (overlap < l1 && (center || overlap < l2))
        {
            boolean offsetO1 = l1 < l2;

            if (offsetO1)
            {
                offset = (o1 - o2 > 0) ? e1 - e2 : o1 - o2;
            }
            else
            {
                offset = (e1 - e2 > 0 || center) ? o1 - o2 : e1 - e2;
            }
        }
        
        return offset;
    }
    
    /**
     * Builds a 10 by 10 box centred on ElementLocation's point, so the point (100, 50) gives x 95
     * and y 45.
     */
    static Bounds touchRectAt (Bounds elementRect, String accessibleText)
    {
        ElementLocation		touchLocation = new ElementLocation (elementRect, accessibleText);
        int					size = 10;
        
        return new Bounds (touchLocation.getX () - size / 2, touchLocation.getY () - size / 2,
            size, size);
    }
    
    public static int[] getOverlapOffsets
    (
        Bounds			rect,
        Bounds			overlappedRect,
        boolean			autodetect
    )
    {
        return new int[]
        {
            overlapOffset ((int)overlappedRect.x, (int)overlappedRect.width,
                (int)rect.x, (int)rect.width, autodetect),
            overlapOffset ((int)overlappedRect.y, (int)overlappedRect.height,
                (int)rect.y, (int)rect.height, autodetect)
        };
    }
    
    static int[] getCenter (Bounds rect, String accessibleText)
    {
        ElementLocation location = new ElementLocation (rect, accessibleText);
        
        return new int[] { (int)location.getX (), (int)location.getY () };
    }
}
