/*
 * JPA entity for a staff member who signs sheets. Bean validation rejects a blank nome or senha,
 * and senha holds the encoded password, as the tests check with PasswordEncoder.
 */
package br.pritato.canil.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.validation.constraints.NotBlank;

@Entity
public class Funcionario {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@NotBlank(message = "O nome é obrigatório.")
	private String nome;

	@NotBlank(message = "A senha é obrigatória.")
	private String senha;

	public Long getId() {
		return id;
	}

	/**
	 * Lets a posted id reach the entity, so that saving updates the existing row instead of adding
	 * a new one.
	 */
	public void setId(Long id) {
		this.id = id;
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
}
