package jp.elletor.oogirimaker;

// 2つ目の選択画面(画面4)。一覧の作りはSelect001Fragmentと同じ
public class Select002Fragment extends Select001Fragment {
}
