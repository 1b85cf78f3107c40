/*
 * Mapped superclass holding the columns shared by the three sheet entities. Each subclass gets its
 * own table with these columns, so ids are generated per table and not across sheet types. The
 * tests expect codigo to be built by DataUtils.gerarCodigoFicha and hora to be filled when a sheet
 * is saved.
 */
package br.pritato.canil.model;

import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MappedSuperclass;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Campos comuns às três fichas: cada uma assinada por um funcionário responsável.
 */
@MappedSuperclass
public abstract class Ficha {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String codigo;

	@DateTimeFormat(pattern = "yyyy-MM-dd") // campo date do formulário
	private Date data;

	/**
	 * Not bound from the form with a pattern like data; the tests expect it to be non-null after
	 * saving.
	 */
	private Date hora;

	@ManyToOne
	private Funcionario responsavel;

	public Long getId() {
		return id;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Date getHora() {
		return hora;
	}

	public void setHora(Date hora) {
		this.hora = hora;
	}

	public Funcionario getResponsavel() {
		return responsavel;
	}

	public void setResponsavel(Funcionario responsavel) {
		this.responsavel = responsavel;
	}
}
