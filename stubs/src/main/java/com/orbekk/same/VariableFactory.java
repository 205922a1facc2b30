// Stand-in for the com.orbekk.same library, written from this game's callers.
package com.orbekk.same;

import org.codehaus.jackson.type.TypeReference;

public class VariableFactory{

	private final Client client;

	private VariableFactory(Client client){
		this.client = client;
	}

	public static VariableFactory create(ClientInterface clientInterface){
		return new VariableFactory((Client) clientInterface);
	}

	public <T> Variable<T> create(String name, TypeReference<T> type){
		Variable<T> variable = new Variable<T>(client, name, type);
		client.addVariable(variable);
		return variable;
	}
}
