// Stand-in for the com.orbekk.same library, written from this game's callers.
package com.orbekk.same;

/** A location is "ip:port". */
public final class Services{

	private Services(){
	}

	public static class MasterState{
		private final String masterLocation;

		private MasterState(String masterLocation){
			this.masterLocation = masterLocation;
		}

		public String getMasterLocation(){
			return masterLocation;
		}

		public static Builder newBuilder(){
			return new Builder();
		}

		public static class Builder{
			private String masterLocation;

			public Builder setMasterLocation(String masterLocation){
				this.masterLocation = masterLocation;
				return this;
			}

			public MasterState build(){
				return new MasterState(masterLocation);
			}
		}
	}

	public static class ClientState{
		private final String location;

		ClientState(String location){
			this.location = location;
		}

		public String getLocation(){
			return location;
		}
	}
}
