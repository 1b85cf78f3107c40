package br.pritato.canil.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class FichaController {

    // Mapeamento para a tela de escolha de fichas
    @GetMapping("/ficha")
    public String mostrarEscolhaDeFicha() {
        return "ficha"; // Nome do arquivo HTML: ficha.html
    }
}
