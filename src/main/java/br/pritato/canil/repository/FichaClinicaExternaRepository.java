/*
 * CRUD repository for external clinical records, plus a case-insensitive substring search on
 * proprietario.
 */
package br.pritato.canil.repository;

import br.pritato.canil.model.FichaClinicaExterna;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FichaClinicaExternaRepository extends JpaRepository<FichaClinicaExterna, Long> {

    List<FichaClinicaExterna> findByProprietarioContainingIgnoreCase(String proprietario);

}
