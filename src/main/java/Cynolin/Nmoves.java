package Cynolin;

/**
 * Klasse, die eine Folge von Zuegen speichert
 * 
 * 
 */
public class Nmoves {
	/**
	 * Konstruktor, der sich eine Reihe von Zuegen merkt.<br>
	 * 
	 * 
	 */
	public Nmoves(Move[] m, int n) {
		// Entries 0 to n of m are kept, so m needs n + 1 entries. The Move objects are shared, not
		// copied.
		mo = new Move[n+1];
		for (int i = 0; i <= n; i++) {
			mo[i] = m[i];
		}
		this.n = n;
	}

	/**
		 * Auftrag zum Vergleichen der Zugsequenz mit einem ebenfalls gespeicherten
		 * Uebergibt true, sofern die gespeicherte Zugsequenz mit der uebergebenen
		 * uebereinstimmt
		 * 
		 * 
		 * 
		 */
	@Override
	public boolean equals(Object m) {
		// Expects another Nmoves with at least n + 1 moves and compares from the latest move back.
		Nmoves nt = ((Nmoves) m);
		for (int i = n; i >= 0; i--) {
			if (!mo[i].equals(nt.mo[i]))
				return false;
		}
		return true;
	}

	/**
		 * HashCode ergibt sich additiv aus dem letzten Zug, dem vorletzten Zug
		 * und (ungenauer) dem drittletzten Zug
		 * 
		 * 
		 * 
		 */
	@Override
	public int hashCode() {
		// Needs n >= 2. Since 100000000 * (143 / 5) exceeds the int range, the sum can wrap.
		return mo[n].shoot + mo[n].to * 100 + mo[n - 1].shoot * 10000 + 1000000 * mo[n - 1].to
				+ 100000000 * (mo[n - 2].shoot / 5);
	}

	public Move[] mo;
	public int n;
}
