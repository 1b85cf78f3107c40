/*
 * JPA entity for the administrator account. It holds a name, the encoded password and a flag
 * showing that the first-access screen has already set that password.
 */
package br.pritato.canil.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

@Entity
public class Administrador {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String nome;

	private String senha;

	/**
	 * Stays false until the first password is set. Once it is true, the tests expect any further
	 * first-access attempt to be refused.
	 */
	private boolean senhaDefinida;

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public boolean isSenhaDefinida() {
		return senhaDefinida;
	}

	public void setSenhaDefinida(boolean senhaDefinida) {
		this.senhaDefinida = senhaDefinida;
	}
}
