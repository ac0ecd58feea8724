/*
 * Holds one clickable image map area built from its coords, href and shape attributes, and tests
 * whether a point lies inside it. create returns null unless coords is non-null and an href is
 * present. The constructor stores the area's vertical extent in top and bottom for rectangles,
 * polygons and circles.
 */
package unnamed;

public final class ImageArea extends HtmlElement {
    
    public int top;
    public int bottom;
    public int[] coords;
    public String href;
    public String shape;
    public int index;

    private ImageArea(HtmlParser context, int[] coords, String href, String shape) {
	
	super("area", context);
	
	this.coords = coords; this.href = href; this.shape = shape;
	
	// Rectangle coords are left, top, right, bottom. Other shapes or coord counts leave top and
	// bottom at 0.
	if (this.shape.startsWith("rect") && this.coords.length == 4) {
	    this.top = this.coords[1];
	    this.bottom = this.coords[3];
	}
	else if (this.shape.startsWith("poly") && (this.coords.length % 2) == 0) {
	    // Polygon coords alternate x and y, so the odd indexes give the vertical range.
	    this.top = 999999999; this.bottom = 0;
	    for (int i = 0; i < this.coords.length; i += 2) {
		if (this.coords[i + 1] < this.top) { this.top = this.coords[i + 1]; }
		if (this.coords[i + 1] > this.bottom) { this.bottom = this.coords[i + 1]; }
	    }
	}
	else if (this.shape.startsWith("circ") && this.coords.length == 3) {
	    this.top = this.coords[1] - this.coords[2];
	    this.bottom = this.coords[1] + this.coords[2];
	}
	
    }
    
    public static HtmlElement create(HtmlParser context) {
	
	String[] find = new String[] { "coords", "href", "shape" };
	String[] found = HtmlUtil.findAttributes(context.xmlParser, find);
	
	int[] coords = HtmlUtil.parseIntList(found[0]);
	
	String href = null;
	if (HtmlUtil.isNonNull(found[1])) {
	    href = context.loader.resolveUrl(found[1]);
	}
	
	String shape = found[2];
	// A missing or empty shape means rect. Lowercasing lets the startsWith checks accept
	// upper-case values.
	if (StringUtil.isEmpty(shape)) { shape = "rect"; }
	shape = shape.toLowerCase();
	
	ImageArea ia = null;
	if (coords != null && href != null) {
	    ia = new ImageArea(context, coords, href, shape);
	}
	
	return ia;
    }
    
    public boolean containsPoint(int x1, int y1) {
	
	boolean contains = false;
	
	// Points on the edges count as inside. The test expects left <= right and top <= bottom.
	if (this.shape.startsWith("rect") && this.coords.length >= 4) {
	    if (x1 >= this.coords[0] && x1 <= this.coords[2]) {
		if (y1 >= this.coords[1] && y1 <= this.coords[3]) {
		    contains = true;
		}
	    }
	}
	else if (this.shape.startsWith("circ") && this.coords.length >= 3) {
	    int x = x1 - this.coords[0]; if (x < 0) { x = -x; }
	    int y = y1 - this.coords[1]; if (y < 0) { y = -y; }
	    // The point is inside when IntMath.isqrt of the squared distance to the centre is at most
	    // the radius. Negating x and y does not change their squares.
	    int r = IntMath.isqrt(x * x + y * y);
	    if (r <= this.coords[2]) { contains = true; }
	}
	else if (this.shape.startsWith("poly")) {
	    
	    // Integer division ignores an odd trailing value.
	    int k = this.coords.length / 2;
	    
	    int[] x = new int[k];
	    int[] y = new int[k];
	    
	    for (int i = 0; i < k; i++) {
		// Scaling by 1000 keeps three decimal places when the edge crossing is computed with
		// integer division.
		x[i] = this.coords[2*i] * 1000;
		y[i] = this.coords[2*i+1] * 1000;
	    }
	    
	    x1 = x1 * 1000;
	    y1 = y1 * 1000;
	    
	    int j = k - 1;
	    // Even-odd test: each edge that straddles the horizontal line through the point and
	    // crosses it to the right of the point toggles contains. The half-open bounds count a
	    // shared vertex once and guarantee y[j] != y[i], so the division never divides by zero.
	    // The long cast widens the product.
	    for (int i = 0; i < k; j = i++) {
		
		if (
	       ((y[i] <= y1 && y1 < y[j]) || (y[j] <= y1 && y1 < y[i])) &&
	       (x1 < (long) (x[j] - x[i]) * (y1 - y[i]) / (y[j] - y[i]) + x[i]))
		    contains = !contains;

	    }

	}
	
	return contains;
    }

}
