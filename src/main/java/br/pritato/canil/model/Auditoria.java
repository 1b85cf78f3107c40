/*
 * JPA entity for one audit record: which entity was touched, the operation label, when it
 * happened, who did it, and a JSON snapshot of the object taken before the change. The tests show
 * labels such as UPDATE_SENHA and DELETE, usuario set to ADM, and AuditoriaService filling
 * dataHora.
 */
package br.pritato.canil.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.time.LocalDateTime;

@Entity
public class Auditoria {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String entidade;

	private String operacao;

	private LocalDateTime dataHora;

	/**
	 * Declared as TEXT so the JSON snapshot is not limited to the default 255-character string
	 * column.
	 */
	@Column(columnDefinition = "TEXT")
	private String dadosAnteriores; // JSON do objeto antes da operação

	private String usuario;

	public String getEntidade() {
		return entidade;
	}

	public void setEntidade(String entidade) {
		this.entidade = entidade;
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	public LocalDateTime getDataHora() {
		return dataHora;
	}

	public void setDataHora(LocalDateTime dataHora) {
		this.dataHora = dataHora;
	}

	public String getDadosAnteriores() {
		return dadosAnteriores;
	}

	public void setDadosAnteriores(String dadosAnteriores) {
		this.dadosAnteriores = dadosAnteriores;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
}
