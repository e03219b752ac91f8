/*
 * A free-hand shape of type TUYA that keeps a list of points besides the base anchor. Its extra
 * text part is "p{...}", with each point's own text joined by commas. Its split, merge and clone
 * extend the base versions so that every listed point is moved or copied too.
 */
package eb.image.sign;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Tuya extends Shape
{
	private List<Point> vPoint;
	
	public Tuya()
	{
		super(Shape.TUYA);
	}
	
	public void addPoint(int x , int y)
	{
		addPoint(new Point(x , y));
	}
	
	public void addPoint(Point p)
	{
		if(vPoint == null)
		{
			vPoint = new ArrayList<Point>();
		}
		vPoint.add(p);
	}
	
	public List<Point> getPoints()
	{
		return vPoint;
	}
	
	public void setPoints(List<Point> vPoint)
	{
		this.vPoint = vPoint;
	}
	
	public String specToSignStr()
	{
		// A list with fewer than two points writes no part, so such points are not kept in the
		// text.
		if((vPoint == null) || (vPoint.size() < 2))
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(24);
		sb.append("p{");
		Iterator<Point> iter = vPoint.iterator();
		while(iter.hasNext())
		{
			Point p = iter.next();
			sb.append(p.toSignString());
			if(iter.hasNext())
			{
				sb.append(",");
			}
		}	
		sb.append("}");
		return sb.toString();

	}
	
	public void specInitFromString(String str)
	{
		// Each call starts a fresh empty list, whether or not the part turns out to be a point
		// list.
		vPoint = new ArrayList<Point>();
		if((str == null) ||!str.startsWith("p{"))
		{
			return;
		}
		String s = str.substring(2);
		// After dropping "p{" and the final "}", splitting on ")," removes every point's closing
		// parenthesis but the last, which the loop puts back: "a),b)" gives "a)" and "b)".
		String[] ss = s.substring(0 , s.length() - 1).split("[)][,]");
		for(int i = 0 ; i < ss.length ; i++)
		{
			if(i < ss.length - 1)
			{
				ss[i] = ss[i] + ")";
			}			
			Point p = new Point();
			p.initFromString(ss[i]);
			vPoint.add(p);
		}
	}

	@Override
	public void split(int x, int y) {
		if((x == 0) && (y == 0))
		{
			return;
		}
		super.split(x, y);
		if((vPoint == null) || vPoint.isEmpty())
		{
			return;
		}
		for(Point p : vPoint)
		{
			p.x -= x;
			p.y -= y;
		}
	}

	@Override
	public Object clone()
	{
		// The copy gets its own points, as Shape.clone gives it its own anchor.
		Tuya t = (Tuya)super.clone();
		// super.clone leaves the copy sharing this list; clearing it makes addPoint build a new
		// list of new points, and an empty source list stays null in the copy.
		t.vPoint = null;
		if(vPoint != null)
		{
			for(Point p : vPoint)
			{
				t.addPoint(p.x , p.y);
			}
		}
		return t;
	}

	@Override
	public void merge(int x, int y) {
		if((x == 0) && (y == 0))
		{
			return;
		}
		super.merge(x, y);
		if((vPoint == null) || vPoint.isEmpty())
		{
			return;
		}
		for(Point p : vPoint)
		{
			p.x += x;
			p.y += y;
		}
	}
	
}
