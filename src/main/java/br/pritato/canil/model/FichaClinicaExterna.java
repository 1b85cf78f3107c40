/*
 * Sheet entity whose person field is proprietario instead of tutor. The tests build its code from
 * dadosAnimal and proprietario.
 */
package br.pritato.canil.model;

import jakarta.persistence.Entity;

@Entity
public class FichaClinicaExterna extends Ficha {

	private String proprietario;

	private String dadosAnimal;

	public String getProprietario() {
		return proprietario;
	}

	public void setProprietario(String proprietario) {
		this.proprietario = proprietario;
	}

	public String getDadosAnimal() {
		return dadosAnimal;
	}

	public void setDadosAnimal(String dadosAnimal) {
		this.dadosAnimal = dadosAnimal;
	}
}
