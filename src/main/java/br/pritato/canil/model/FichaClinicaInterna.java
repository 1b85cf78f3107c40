/*
 * Sheet entity with a tutor and free-text dadosAnimal. The tests build its code from dadosAnimal,
 * the saved hora and tutor.
 */
package br.pritato.canil.model;

import jakarta.persistence.Entity;

@Entity
public class FichaClinicaInterna extends Ficha {

	private String tutor;

	private String dadosAnimal;

	public String getTutor() {
		return tutor;
	}

	public void setTutor(String tutor) {
		this.tutor = tutor;
	}

	public String getDadosAnimal() {
		return dadosAnimal;
	}

	public void setDadosAnimal(String dadosAnimal) {
		this.dadosAnimal = dadosAnimal;
	}
}
