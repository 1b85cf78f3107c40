/*
 * Sheet entity with nome, tutor, diagnostico and alta as plain strings. The tests save it with
 * only nome and tutor filled, and expect its code to start with nome and end with tutor.
 */
package br.pritato.canil.model;

import jakarta.persistence.Entity;

@Entity
public class FichaMedicacoes extends Ficha {

	private String nome;

	private String tutor;

	private String diagnostico;

	private String alta;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getTutor() {
		return tutor;
	}

	public void setTutor(String tutor) {
		this.tutor = tutor;
	}

	public String getDiagnostico() {
		return diagnostico;
	}

	public void setDiagnostico(String diagnostico) {
		this.diagnostico = diagnostico;
	}

	public String getAlta() {
		return alta;
	}

	public void setAlta(String alta) {
		this.alta = alta;
	}
}
