/*
 * Int wrapper ordered by value; compareTo returns val minus the other value, so 5 compared with 3
 * gives 2.
 */
package cz.elvevio.gamebook;

public class MyInt implements Comparable<MyInt>{
	int val;
	
	public MyInt(int i){val=i;}
	
	public MyInt(){this(0);}
	
	@Override
	public int compareTo(MyInt arg0) {
		return val - arg0.val;
	}
	
	public int compareTo(int i) {
		return val - i;
	}

}
