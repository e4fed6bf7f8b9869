/*
 * Describes an entry by its size, last access and creation time, all as longs; Builder copies an
 * existing Meta, lets chained setters replace single values, and builds a new Meta whose values
 * stay fixed.
 */
package mobi.ixtevan.cache;

public interface Meta {

	long getSize();
	long getLastAccess();
	long getDateCreated();

	public static class Builder {
		
		private long dateCreated;
		private long size;
		private long lastAccess;
		
		/**
		 * All three values start from m, so only the fields set afterwards differ from it; m must
		 * be non-null, since its getters run here.
		 */
		public Builder(Meta m) {
			this.dateCreated = m.getDateCreated();
			this.size = m.getSize();
			this.lastAccess = m.getLastAccess();
		}
		
		public Builder setDateCreated(long d) {
			this.dateCreated = d;
			return this;
		}
		
		public Builder setSize(long s) {
			this.size = s;
			return this;
		}
		
		public Builder setLastAccess(long d) {
			this.lastAccess = d;
			return this;
		}
		
		public Meta build() {
			// The built Meta keeps copies, so setting values after build() leaves it unchanged.
			final long size = this.size, lastAccess = this.lastAccess, dateCreated = this.dateCreated;
			return new Meta() {

				@Override
				public long getSize() {
					return size;
				}

				@Override
				public long getLastAccess() {
					return lastAccess;
				}

				@Override
				public long getDateCreated() {
					return dateCreated;
				}
				
			};
		}
	}
}
