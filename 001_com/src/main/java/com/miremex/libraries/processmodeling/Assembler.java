package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

/**
 * Block that makes one new agent out of agents of several inputs. The blocks embedded in it find
 * it through their owner ({@link SelectOutput#get_Assembler()}).
 */
public class Assembler<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	public Assembler() {
	}

	public Assembler(Engine engine, Agent owner, AgentList<? extends Assembler<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}
}
